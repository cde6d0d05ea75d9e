/*
 * Listener given the new path through pathSwitch after each perception path switch.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 感知路径切换的监听
 */
public interface OPercPathSwitchListener extends EventListener {

	void pathSwitch(OPercPathSwitchEvent e);
}
