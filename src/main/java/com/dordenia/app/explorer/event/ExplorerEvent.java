/*
 * Immutable event carrying an integer type and a map of parameters, sent to ExplorerListener
 * implementations.
 */
package com.dordenia.app.explorer.event;

import java.util.HashMap;

/**
 * 信息库事件：信息片段新建、修改、删除及时间段切换，参数随事件类型而定。
 */
public class ExplorerEvent {

	public static final int INFOSNIPPET_CREATE = 0;
	public static final int INFOSNIPPET_UPDATE = 1;
	public static final int INFOSNIPPET_DELETE = 2;
	/**
	 * Snippet events use 0 to 2 and the switch event uses 10, so a listener has to compare against
	 * these constants rather than assume the values are consecutive.
	 */
	public static final int TIMEPERIOD_SWITCH = 10;

	private int eventType;
	/**
	 * The map passed to the constructor is kept as is, not copied, and may be null.
	 */
	private HashMap<String, Object> params;

	public ExplorerEvent(int eventType, HashMap<String, Object> params) {
		this.eventType = eventType;
		this.params = params;
	}

	public int getEventType() {
		return eventType;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}
}
