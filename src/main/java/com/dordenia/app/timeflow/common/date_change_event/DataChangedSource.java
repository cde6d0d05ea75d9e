/*
 * Keeps a list of data-change listeners. notifyListeners calls each of them in the order they
 * registered, on the caller's thread.
 */
package com.dordenia.app.timeflow.common.date_change_event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 时间流数据变化事件源：登记监听并通知它们
 */
public class DataChangedSource {

	private final List<DataChangedListener> listeners = new CopyOnWriteArrayList<DataChangedListener>();

	public void addDataChangedListener(DataChangedListener l) {
		// A null listener, or one already registered, is ignored, so a listener is called once per
		// event.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeDataChangedListener(DataChangedListener l) {
		listeners.remove(l);
	}

	/**
	 * 事件为null时以本对象为源新建一个
	 */
	public void notifyListeners(DataChangedEvent e) {
		DataChangedEvent event = e == null ? new DataChangedEvent(this) : e;
		for (DataChangedListener l : listeners) {
			l.dataChanged(event);
		}
	}
}
