/*
 * Event the search loader sends after a query finishes; it carries only its source.
 */
package com.dordenia.app.timeflow.client.comp.search;

import java.util.EventObject;

/**
 * 搜索结果已载入
 */
public class SearchDataLoaderEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SearchDataLoaderEvent(Object source) {
		super(source);
	}
}
