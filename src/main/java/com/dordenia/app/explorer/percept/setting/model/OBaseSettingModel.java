/*
 * Base model for explorer setting pages: sizes are read from the global UI adapter on every call,
 * the page width is whatever the view last set, and changes are announced to ChangeListeners kept
 * in a Swing EventListenerList. fireStateChanged sends a plain ChangeEvent, while fireModelChanged
 * forwards the caller's own event, such as a typed ModelChangeEvent.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 资源管理器设置页的模型基类：间距、控件高、页面宽，以及变化的通知
 */
public class OBaseSettingModel {

	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	protected EventListenerList listenerList = new EventListenerList();

	private int width;

	/** 间距 */
	public int getSpace() {
		return adapter.getGlobalBaseSize("SPACING");
	}

	/** 一行控件的高 */
	public int getCompH() {
		return adapter.getGlobalBaseSize("COMP_HEIGHT");
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * 通知各监听者模型已变化
	 */
	public void fireStateChanged() {
		fireChange(new ChangeEvent(this));
	}

	/**
	 * 通知各监听者某种变化（事件的type说明是哪一种）
	 */
	public void fireModelChanged(ChangeEvent e) {
		fireChange(e);
	}

	private void fireChange(ChangeEvent e) {
		Object[] listeners = listenerList.getListenerList();
		// The list stores type and listener pairs; walking from the end means the most recently
		// added listener is notified first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				((ChangeListener) listeners[i + 1]).stateChanged(e);
			}
		}
	}
}
