/*
 * Carries the folder's new flag after a click, read from VerticalFolderModel when the event is
 * fired.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

import java.util.EventObject;

/**
 * 上下折叠事件；up为true表示已收起
 */
public class VerticalFolderEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean up;

	public VerticalFolderEvent(Object source, boolean up) {
		super(source);
		this.up = up;
	}

	public boolean isUp() {
		return up;
	}
}
