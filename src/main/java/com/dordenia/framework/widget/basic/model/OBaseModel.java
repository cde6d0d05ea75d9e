/*
 * Keeps a list of change listeners with no nulls or duplicates, and notifies them in registration
 * order with one event whose source is this model. Subclasses call fireStateChanged after they
 * change their data.
 */
package com.dordenia.framework.widget.basic.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 组件数据模型的基类：数据改变时通知ChangeListener
 */
public class OBaseModel {

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public void addChangeListener(ChangeListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// Iterates a snapshot, so a listener can add or remove listeners during notification
		// without a ConcurrentModificationException.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(e);
		}
	}
}
