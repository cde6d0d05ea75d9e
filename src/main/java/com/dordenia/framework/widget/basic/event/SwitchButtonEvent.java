/*
 * Immutable event from a toggle switch carrying its new on or off state, read through isFlag.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 开关切换事件：flag为切换后的状态（开为true）
 */
public class SwitchButtonEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean flag;

	public SwitchButtonEvent(Object source, boolean flag) {
		super(source);
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}
}
