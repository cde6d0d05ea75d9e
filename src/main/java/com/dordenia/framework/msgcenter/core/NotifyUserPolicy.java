/*
 * Holds how the user is alerted to a message: a type code, which is 0 (no alert) by default, and a
 * rectangle giving the alert area.
 */
package com.dordenia.framework.msgcenter.core;

import java.awt.Rectangle;

/**
 * 提醒用户的方式：type 0 不提醒，1 对话框，2 任务栏弹出框；area 为提醒显示的区域
 */
public class NotifyUserPolicy {
	private int type = 0;

	/**
	 * Starts as an empty rectangle at 0,0 rather than null.
	 */
	private Rectangle area = new Rectangle();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Rectangle getArea() {
		return area;
	}

	public void setArea(Rectangle area) {
		this.area = area;
	}
}
