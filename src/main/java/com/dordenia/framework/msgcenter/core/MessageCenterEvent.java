/*
 * Carries one Message to listeners, with the broadcasting object as the event source.
 */
package com.dordenia.framework.msgcenter.core;

import java.util.EventObject;

/**
 * 消息中心广播一条消息的事件
 */
public class MessageCenterEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private Message message;

	public MessageCenterEvent(Object source, Message message) {
		super(source);
		// Held as given, so the listener sees the same Message object the sender built.
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}
}
