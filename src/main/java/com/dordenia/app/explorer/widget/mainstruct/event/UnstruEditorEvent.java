/*
 * Event that carries the source editor and an integer load state. The one-argument constructor
 * uses 0, and HtmlEditor and ImageEditor both fire it with 0 after setValue.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

import java.util.EventObject;

/**
 * 非结构化编辑器加载事件；loadState为0表示加载成功
 */
public class UnstruEditorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int loadState;

	public UnstruEditorEvent(Object source) {
		this(source, 0);
	}

	public UnstruEditorEvent(Object source, int loadState) {
		super(source);
		this.loadState = loadState;
	}

	public int getLoadState() {
		return loadState;
	}
}
