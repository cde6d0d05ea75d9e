/*
 * Lazily created singleton that gives poll progress (total, current and account name) to every
 * registered PollRecvListener. It uses a copy-on-write list so listeners can change during a
 * notification. Each listener's exception is logged without stopping the others.
 */
package com.dordenia.app.channel.business.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.data.event.PollRecvListener;
import com.dordenia.platform.util.log.OriLog;

/**
 * 把收取进度通知给登记的监听者。
 */
public class ChnlPollRecvEventManager {

	private static final Logger logger = OriLog.getLogger(ChnlPollRecvEventManager.class);

	private static ChnlPollRecvEventManager inst = null;

	private final List<PollRecvListener> listeners = new CopyOnWriteArrayList<PollRecvListener>();

	public static synchronized ChnlPollRecvEventManager getInstance() {
		if (inst == null) {
			inst = new ChnlPollRecvEventManager();
		}
		return inst;
	}

	public void addMonitorListener(PollRecvListener l) {
		// A null listener or one already registered is ignored.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeMonitorListener(PollRecvListener l) {
		listeners.remove(l);
	}

	/**
	 * The arguments are passed through without checks, so listeners must handle null totals,
	 * counts or account names themselves.
	 */
	public void notifyChnlMsgPollRecv(Integer total, Integer current, String accountName) {
		for (PollRecvListener l : listeners) {
			try {
				l.pollRecv(total, current, accountName);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
}
