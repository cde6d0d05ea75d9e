/*
 * Callback that SysUpdChangeSupport calls once for each fired update event.
 */
package com.dordenia.framework.sysupd.event;

import java.util.EventListener;

public interface SysUpdChangeListener extends EventListener {

	public void sysUpdChanged(SysUpdChangeEvent e);
}
