/*
 * Marker event, with no fields of its own, raised when an input box is cleared.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;

/**
 * 输入框清空事件
 */
public class InputClearEvent extends DordeniaBaseObjectEvent {

	private static final long serialVersionUID = 1L;

	public InputClearEvent(Object source) {
		super(source);
	}
}
