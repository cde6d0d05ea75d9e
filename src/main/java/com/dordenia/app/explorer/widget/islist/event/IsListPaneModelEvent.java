/*
 * Describes one model change: a numeric ID saying what changed plus a payload whose type depends
 * on the ID. Examples are the added list for 0, the snippet for 1 and 2, and the new value for 3,
 * 6 and 7.
 */
package com.dordenia.app.explorer.widget.islist.event;

import java.util.EventObject;

/**
 * 信息片段列表模型的变化：0增加 1更新 2删除 3视图类型 4分组类型 6多选 7提示文字；data随类型而定
 */
public class IsListPaneModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int eventID;

	/**
	 * The payload is untyped; readers cast it according to `eventID`.
	 */
	private final Object data;

	public IsListPaneModelEvent(Object source, int eventID, Object data) {
		super(source);
		this.eventID = eventID;
		this.data = data;
	}

	public int getEventID() {
		return eventID;
	}

	public Object getData() {
		return data;
	}
}
