/*
 * Reports a mouse action on a list view as one of four integer codes. OFileListPane's ViewMouse
 * picks the code from the cell hit, the mouse button and the click count.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 列表视图上的鼠标操作：eventID 为 LEFT_CLICK_CELL(0)、RIGHT_CLICK_CELL(1)、LEFT_CLICK_BLANK(2)、LEFT_DBLCLICK_CELL(3)
 */
public class IsListViewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int LEFT_CLICK_CELL = 0;
	public static final int RIGHT_CLICK_CELL = 1;
	public static final int LEFT_CLICK_BLANK = 2;
	public static final int LEFT_DBLCLICK_CELL = 3;

	private int eventID;

	public IsListViewEvent(Object source, int eventID) {
		super(source);
		this.eventID = eventID;
	}

	public int getEventID() {
		return eventID;
	}
}
