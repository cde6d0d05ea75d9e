/*
 * Listener notified through mouseClick when a path switch button is clicked with the mouse.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 路径切换按钮鼠标点击的监听
 */
public interface OPathSwitchButtonMouseListener extends EventListener {

	void mouseClick(OPathSwitchButtonMouseEvent e);
}
