/*
 * Keeps update listeners in registration order and calls each of them on the thread that fires the
 * event.
 */
package com.dordenia.framework.sysupd.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 升级下载与安装的监听者列表
 */
public class SysUpdChangeSupport {

	/**
	 * Copy-on-write lets a listener be added while an event is being delivered. A listener added
	 * twice is called twice.
	 */
	private List<SysUpdChangeListener> listeners = new CopyOnWriteArrayList<SysUpdChangeListener>();

	public void addSysUpdChangeListener(SysUpdChangeListener l) {
		listeners.add(l);
	}

	public void fireSysUpdChanged(SysUpdChangeEvent e) {
		for (SysUpdChangeListener l : listeners) {
			l.sysUpdChanged(e);
		}
	}
}
