/*
 * Immutable event giving the index of the newly selected tab item; the index is stored as passed,
 * without range checks.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 选项卡列表中选中项改变的事件：新选中项的序号
 */
public class ItemSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int index;

	public ItemSelectionEvent(Object source, int index) {
		super(source);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
