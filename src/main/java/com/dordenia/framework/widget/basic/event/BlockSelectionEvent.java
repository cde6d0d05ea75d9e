/*
 * Event from a date-time picker when a cell is chosen; its value is an untyped Object that
 * listeners must cast.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 日期时间选择器中选中了一格(年、月、日或时间)；value为选中后的值
 */
public class BlockSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object value;

	public BlockSelectionEvent(Object source, Object value) {
		super(source);
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
