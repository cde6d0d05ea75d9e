/*
 * Event with no data beyond its source, raised when a path switch button is clicked.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 路径切换按钮被鼠标点击的事件
 */
public class OPathSwitchButtonMouseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public OPathSwitchButtonMouseEvent(Object source) {
		super(source);
	}
}
