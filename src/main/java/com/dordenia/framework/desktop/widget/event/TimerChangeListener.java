/*
 * `OTimer` calls it on the Swing event thread once a second after `start`.
 */
package com.dordenia.framework.desktop.widget.event;

import java.util.Date;
import java.util.EventListener;

/**
 * 桌面时钟的监听者，每次走时收到当前时间
 */
public interface TimerChangeListener extends EventListener {

	public void timerChanged(Date now);
}
