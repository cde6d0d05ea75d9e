/*
 * Wraps a Swing `Timer` that fires on the event thread, and passes the current time to each
 * registered `TimerChangeListener` once a second. Notifications start only after `start()` and end
 * after `stop()`.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.desktop.widget.event.TimerChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

/**
 * 桌面时钟：启动时和此后每秒在事件线程上通知各监听者
 */
public class OTimer implements ActionListener {

	private static final int TICK = 1000;

	private EventListenerList listenerList = new EventListenerList();

	private Timer timer;

	public OTimer() {
		timer = new Timer(TICK, this);
		// An initial delay of zero makes the first notification arrive right after `start`, not
		// one second later.
		timer.setInitialDelay(0);
	}

	public void addTimerChangerListener(TimerChangeListener l) {
		listenerList.add(TimerChangeListener.class, l);
	}

	public void removeTimerChangerListener(TimerChangeListener l) {
		listenerList.remove(TimerChangeListener.class, l);
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}

	public void actionPerformed(ActionEvent e) {
		// One `Date` is shared by all listeners of a tick, so each of them sees the same instant.
		Date now = new Date();
		for (TimerChangeListener l : listenerList.getListeners(TimerChangeListener.class)) {
			l.timerChanged(now);
		}
	}
}
