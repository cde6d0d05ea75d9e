/*
 * Singleton front for the message centre. It owns a MessageManager for stored messages and a
 * MessageChannel built over that manager. sendMessage and the listener methods go to the channel,
 * while query, update and delete go straight to the manager. startMessageCenter runs a daemon
 * thread that calls channel.notifyMessage over and over until the thread is interrupted, so
 * broadcasting only happens after it has been started.
 */
package com.dordenia.framework.msgcenter;

import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.msgcenter.core.MessageCenterListener;
import com.dordenia.framework.msgcenter.core.MessageChannel;
import com.dordenia.framework.msgcenter.core.MessageManager;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 消息中心：接收各应用发送的消息，存储并由广播线程通知监听者
 */
public class MessageCenter {
	private static MessageCenter instance;

	private MessageManager msgManager;

	private MessageChannel channel;

	private Thread broadcastThread;

	protected static Logger log = OriLog.getLogger(MessageCenter.class);

	private MessageCenter() {
		msgManager = new MessageManager();
		channel = new MessageChannel(msgManager);
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance and one manager.
	 */
	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	/**
	 * 启动广播线程，只启动一次
	 */
	public synchronized void startMessageCenter() {
		// A live thread means the centre is already started; a thread that has died is replaced by
		// a new one.
		if (broadcastThread != null && broadcastThread.isAlive()) {
			return;
		}
		broadcastThread = new Thread(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					channel.notifyMessage();
				}
			}
		});
		broadcastThread.setName("MessageCenterThread");
		// Daemon, so the loop does not keep the JVM alive after the application exits.
		broadcastThread.setDaemon(true);
		broadcastThread.start();
	}

	public void sendMessage(Message msg) {
		channel.receiveMessage(msg);
	}

	public boolean registerMessageListener(MessageCenterListener l) {
		return channel.addMessageCenterListener(l);
	}

	public boolean removeMessageListener(MessageCenterListener l) {
		return channel.removeMessageCenterListener(l);
	}

	public List<Message> queryMessage(String sqlCondition) {
		return msgManager.queryMessage(sqlCondition);
	}

	public String updateMessage(Message msg) {
		return msgManager.updateMessage(msg);
	}

	/**
	 * Wraps the single id in a list so it goes through the same quoting as the list form.
	 */
	public boolean deleteMessage(String id) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		return deleteMessage(ids);
	}

	/**
	 * 删除多条消息；各 id 加引号后以逗号连接
	 */
	public boolean deleteMessage(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			// Null and empty ids are skipped; if every id is skipped, the manager receives an
			// empty string.
			if (id == null || id.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			// Single quotes inside an id are doubled, so ab'c becomes 'ab''c'; two ids a and b
			// give 'a','b'.
			sb.append("'").append(id.replace("'", "''")).append("'");
		}
		return msgManager.deleteMessage(sb.toString());
	}
}
