/*
 * ActionEvent always tagged ACTION_PERFORMED, so only its source and command string vary between
 * searches.
 */
package com.dordenia.framework.widget.basic.event;

import java.awt.event.ActionEvent;

/**
 * 点击搜索框的搜索图标(或在框中回车)
 */
public class SearchFieldMouseEvent extends ActionEvent {

	private static final long serialVersionUID = 1L;

	public SearchFieldMouseEvent(Object source, String command) {
		super(source, ACTION_PERFORMED, command);
	}
}
