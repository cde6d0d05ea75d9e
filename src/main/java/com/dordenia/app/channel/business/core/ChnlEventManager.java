/*
 * Lazily created singleton that passes message changes (types 0–2) and task changes (types 10 and
 * 11) to every registered MessageListener. The copy-on-write list lets a listener add or remove
 * listeners during a notification without breaking the loop. An exception from one listener is
 * logged, and the remaining listeners still receive the event.
 */
package com.dordenia.app.channel.business.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.event.MessageListener;
import com.dordenia.platform.util.log.OriLog;

/**
 * 把消息和通道任务的变化通知给登记的监听者。
 */
public class ChnlEventManager {

	private static final Logger logger = OriLog.getLogger(ChnlEventManager.class);

	private static ChnlEventManager inst = null;

	private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	public static synchronized ChnlEventManager getInstance() {
		if (inst == null) {
			inst = new ChnlEventManager();
		}
		return inst;
	}

	public void addMonitorListener(MessageListener l) {
		// Null listeners and duplicates are ignored, so a listener added twice is notified once
		// per event.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeMonitorListener(MessageListener l) {
		listeners.remove(l);
	}

	public void clearMonitorListener() {
		listeners.clear();
	}

	/**
	 * @param type 0新增，1删除，2修改
	 */
	public void notifyDataChange(ChannelMessage msg, int type) {
		// A null message is dropped before any listener sees it. notifyTaskChange has no such
		// check and passes a null taskNo through, which ChannelIFrame tests for itself.
		if (msg == null) {
			return;
		}
		for (MessageListener l : listeners) {
			try {
				l.messageChanged(msg, type);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * @param type 10新增，11完成
	 */
	public void notifyTaskChange(String taskNo, int type) {
		for (MessageListener l : listeners) {
			try {
				l.taskChanged(taskNo, type);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
}
