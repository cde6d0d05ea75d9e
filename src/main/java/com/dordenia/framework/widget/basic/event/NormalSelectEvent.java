/*
 * Selection event whose source is the chosen item itself, so getItem just returns getSource. The
 * item must be non-null because EventObject rejects a null source.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 列表条目被选中的事件，源为被选中的条目
 */
public class NormalSelectEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean notifyOtherListener;

	public NormalSelectEvent(Object item, boolean notifyOtherListener) {
		super(item);
		this.notifyOtherListener = notifyOtherListener;
	}

	public Object getItem() {
		return getSource();
	}

	public boolean isNotifyOtherListener() {
		return notifyOtherListener;
	}
}
