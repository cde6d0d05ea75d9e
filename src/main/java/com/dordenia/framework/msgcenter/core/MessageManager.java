/*
 * Thin facade over MessageDbAdapter used by MessageChannel; adding and updating both go through
 * the same save call, and the other calls pass straight through.
 */
package com.dordenia.framework.msgcenter.core;

import java.util.List;

public class MessageManager {
	private MessageDbAdapter dbAdapter;

	public MessageManager() {
		this.dbAdapter = new MessageDbAdapter();
	}

	public String addMessage(Message msg) {
		return this.dbAdapter.addOrUpdateMessage(msg);
	}

	public boolean deleteMessage(String msgId) {
		return this.dbAdapter.deleteMessage(msgId);
	}

	public String updateMessage(Message msg) {
		return this.dbAdapter.addOrUpdateMessage(msg);
	}

	public List<Message> queryMessage(String condition) {
		return this.dbAdapter.queryMessage(condition);
	}
}
