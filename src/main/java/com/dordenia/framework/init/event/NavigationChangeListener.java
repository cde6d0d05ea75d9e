/*
 * Callback for navigation requests raised by wizard pages.
 */
package com.dordenia.framework.init.event;

import java.util.EventListener;

/**
 * 向导导航的监听者
 */
public interface NavigationChangeListener extends EventListener {

	public void navigationChanged(NavigationChangeEvent e);
}
