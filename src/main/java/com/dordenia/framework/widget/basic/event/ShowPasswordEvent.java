/*
 * Immutable event recording whether a password box now shows plain text or masks it.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 密码框显示/隐藏明文的切换事件
 */
public class ShowPasswordEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean show;

	public ShowPasswordEvent(Object source, boolean show) {
		super(source);
		this.show = show;
	}

	/**
	 * @return true 显示明文，false 以掩码显示
	 */
	public boolean isShow() {
		return show;
	}
}
