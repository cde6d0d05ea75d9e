/*
 * Callback a search loader calls once a query result is ready.
 */
package com.dordenia.app.timeflow.client.comp.search;

import java.util.EventListener;

/**
 * 搜索结果载入的监听
 */
public interface SearchDataLoaderListener extends EventListener {

	public void dataChange(SearchDataLoaderEvent e);
}
