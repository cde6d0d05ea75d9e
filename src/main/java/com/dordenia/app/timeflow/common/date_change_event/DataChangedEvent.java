/*
 * Plain event for time-flow data changes; it carries only its source.
 */
package com.dordenia.app.timeflow.common.date_change_event;

import java.util.EventObject;

/**
 * 时间流数据变化事件
 */
public class DataChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public DataChangedEvent(Object source) {
		super(source);
	}
}
