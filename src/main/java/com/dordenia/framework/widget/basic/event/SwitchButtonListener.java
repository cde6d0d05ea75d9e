/*
 * Listener told through switchButtonChange each time the switch flips.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 开关切换的监听
 */
public interface SwitchButtonListener extends EventListener {

	void switchButtonChange(SwitchButtonEvent e);
}
