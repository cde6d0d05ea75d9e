/*
 * Entity pairing a record id with a messageID; the no-argument constructor leaves both null, while
 * the other constructor sets only messageID.
 */
package com.dordenia.app.channel.data.entity;

/**
 * 已在本地彻底删除的消息（记下消息标识，收取时不再取回）。
 */
public class ChannelMessageBarathrum {

	private String id;
	private String messageID;

	public ChannelMessageBarathrum() {
	}

	public ChannelMessageBarathrum(String messageID) {
		this.messageID = messageID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}
}
