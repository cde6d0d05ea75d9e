/*
 * Event whose source is the block passed to the constructor; listeners cast getSource back to
 * OInnerBlock.
 */
package com.dordenia.app.explorer.widget.basic.event;

import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;

import java.util.EventObject;

/**
 * 点击收件人块尾“加入通讯录”图标的事件，源是该块的副本
 */
public class SearchDropdownClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SearchDropdownClickEvent(OInnerBlock block) {
		super(block);
	}
}
