/*
 * A bounded producer–consumer queue of messages guarded by the nowMsgList monitor. Producers call
 * receiveMessage, which stamps the message, optionally persists it through MessageManager and
 * enqueues it. A consumer thread calls notifyMessage, which blocks until messages exist, then
 * drains them to the registered listeners, marks each one notified and writes stored ones back.
 * Construction reloads unnotified messages from the store.
 */
package com.dordenia.framework.msgcenter.core;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 消息通道
 */
public class MessageChannel {
	private MessageManager msgManager;

	/**
	 * Producers wait only while the list holds more than 100, so it can reach 101 entries.
	 */
	private final int MAX_SIZE = 100;

	private LinkedList<Message> nowMsgList;

	/**
	 * Receives reloaded messages whose broadcast policy type is not 0; type 0 ones go straight to
	 * nowMsgList.
	 */
	private LinkedList<Message> delayMsgList;

	/**
	 * Static, so it is shared by every channel; each constructor assigns a fresh empty list to it.
	 */
	private static List<MessageCenterListener> listenerList;

	protected static Logger log = OriLog.getLogger(MessageChannel.class);
	
	public MessageChannel(MessageManager msgManager) {
		nowMsgList = new LinkedList<Message>();
		delayMsgList = new LinkedList<Message>();
		listenerList = new ArrayList<MessageCenterListener>();
		this.msgManager = msgManager;
		// Raw SQL condition passed through to MessageDbAdapter.queryMessage.
		List<Message> list = this.msgManager.queryMessage("notified=false");
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getBroadcastPolicy().getType() == 0)
					nowMsgList.add(list.get(i));
				else
					delayMsgList.add(list.get(i));
			}
		}
	}

	public void receiveMessage(Message msg) {
		synchronized (nowMsgList) {
			while (nowMsgList.size() > MAX_SIZE) {
				try {
					nowMsgList.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			msg.setCreatetime(new Date());
			if(msg.getTitle()==null ||msg.getTitle().isEmpty()){
				msg.setTitle("");
			}
			if (msg.isStorage()) {
				// 将消息存储到数据库
				String msgid = msgManager.addMessage(msg);
				if (msgid != null && !msgid.isEmpty()) {
					msg.setId(msgid);
				}
			}
			nowMsgList.add(msg);
			// Wakes a consumer blocked in notifyMessage waiting for a non-empty list.
			nowMsgList.notifyAll();
		}
	}

	public void notifyMessage() {
		synchronized (nowMsgList) {
			while (nowMsgList.size() <= 0) {
				try {
					nowMsgList.wait();
				} catch (Exception ex) {
					log.error(ex);
				}
			}
			// remove(i) followed by i-- keeps i at 0, so the loop drains the list front to back. A
			// message is marked notified and removed even when a listener threw.
			for (int i = 0; i < nowMsgList.size(); i++) {
				Message message = nowMsgList.get(i);
				message.setNotifytime(new Date());
				try {
					fireNotifyMessage(new MessageCenterEvent(this, nowMsgList
							.get(i)));
				} catch (Exception ex) {
					log.error(ex);
				}
				message.setNotified(true);
				nowMsgList.remove(i);
				i--;
				if(message.isStorage()){
					msgManager.updateMessage(message);
				}
			}
			// Wakes producers blocked on the size limit now that the list is empty.
			nowMsgList.notifyAll();
		}
	}

	private void fireNotifyMessage(MessageCenterEvent event) {
		for (int i = 0; i < listenerList.size(); i++) {
			if (listenerList.get(i) != null) {
				listenerList.get(i).notifyMessage(event);
			}
		}

	}

	public boolean addMessageCenterListener(MessageCenterListener l) {
		return listenerList.add(l);
	}

	public boolean removeMessageCenterListener(MessageCenterListener l) {
		return listenerList.remove(l);
	}

	public MessageManager getMsgManager() {
		return msgManager;
	}

	public void setMsgManager(MessageManager msgManager) {
		this.msgManager = msgManager;
	}
}
