/*
 * Immutable event naming the chosen menu item by both id and display text, so listeners can match
 * on the id instead of the visible label.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 菜单项选中事件：选中项的编号与文字
 */
public class OMenuItemEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String itemId;

	private final String itemText;

	public OMenuItemEvent(Object source, String itemId, String itemText) {
		super(source);
		this.itemId = itemId;
		this.itemText = itemText;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemText() {
		return itemText;
	}
}
