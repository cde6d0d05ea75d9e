/*
 * Event carrying the ISViewItem chosen in a grouped list; listeners read its wrapped object,
 * title, icon or selection flag through getItem.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.element.ISViewItem;

import java.util.EventObject;

/**
 * 分组列表中选中了一项
 */
public class ISGroupSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private ISViewItem item;

	public ISGroupSelectionEvent(Object source, ISViewItem item) {
		super(source);
		this.item = item;
	}

	public ISViewItem getItem() {
		return item;
	}
}
