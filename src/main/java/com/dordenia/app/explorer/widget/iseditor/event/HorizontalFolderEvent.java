/*
 * Event raised when a left-right split is folded; the side flag is fixed at construction.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventObject;

/**
 * 左右分栏折叠事件；right为true表示右侧区域被收起
 */
public class HorizontalFolderEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean right;

	public HorizontalFolderEvent(Object source, boolean right) {
		super(source);
		this.right = right;
	}

	public boolean isRight() {
		return right;
	}
}
