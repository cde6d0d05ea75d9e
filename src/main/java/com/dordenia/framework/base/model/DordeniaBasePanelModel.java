/*
 * Keeps change listeners in an EventListenerList, and subclasses call fireStateChanged to notify
 * them after changing state.
 */
package com.dordenia.framework.base.model;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 面板模型基类：状态改变时通知监听者
 */
public class DordeniaBasePanelModel {

	protected EventListenerList listenerList = new EventListenerList();

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		// One event, with this model as source, goes to every listener; getListeners returns a
		// fresh array, so adding or removing listeners during the loop does not alter this round.
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
			l.stateChanged(event);
		}
	}
}
