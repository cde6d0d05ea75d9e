/*
 * Click event whose source is the shortcut component and which carries the clicked element's key.
 */
package com.dordenia.framework.desktop.widget.event;

import java.util.EventObject;

/**
 * 桌面快捷方式被点击的事件，源为被点击的快捷方式
 */
public class ODesktopShortcutEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the shortcut had no element at click time.
	 */
	private Object obj;

	public ODesktopShortcutEvent(Object source, Object obj) {
		super(source);
		this.obj = obj;
	}

	/**
	 * 快捷方式元素的对象键，如"信息类别-日记日志"
	 */
	public Object getObj() {
		return obj;
	}
}
