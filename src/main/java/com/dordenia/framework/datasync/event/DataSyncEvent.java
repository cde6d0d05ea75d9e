/*
 * Immutable event handed to DataSyncListener. MobileAgent passes a message string for start,
 * progress and abort, and a map of counts on completion.
 */
package com.dordenia.framework.datasync.event;

/**
 * 数据同步事件：类型见DataSyncConstants.EVENT_*，data随类型而定。
 */
public class DataSyncEvent {

	private int eventType;
	private Object data;

	public DataSyncEvent(int eventType, Object data) {
		this.eventType = eventType;
		this.data = data;
	}

	public int getEventType() {
		return eventType;
	}

	public Object getData() {
		return data;
	}
}
