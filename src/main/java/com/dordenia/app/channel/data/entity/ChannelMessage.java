/*
 * Mutable message record used by the mail pipe and by storage calls: addresses, dates, body,
 * attachments, a map of extension values and a map of integer flags. The constructor fills every
 * name in FLAG_NAMES with 0, and the flag helpers also read a missing entry as 0, so hasRead,
 * setDrafted and setProcessed work on any instance. Carbon-copy recipients live in the extensions
 * map under a private key rather than in a field, which is why getCC and setCC go through that
 * map. Static helpers split "name<address>" strings for EMailPipe.
 */
package com.dordenia.app.channel.data.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 一条沟通消息（邮件、微博等），存于dordenia_tempdb.ChannelMessage。
 * 入库后fromAddr、toAddr和抄送（extensions中的CC）保存的是联系人标识。
 */
public class ChannelMessage {

	/**
	 * Flags are stored as these ints, not booleans; hasRead compares against INT_TRUE, so any
	 * other stored number reads as unread.
	 */
	public static final int INT_TRUE = 1;
	public static final int INT_FLALSE = 0;

	/** 标志位的名称 */
	public static final String[] FLAG_NAMES = { "SEEN", "DRAFT", "TRASHED", "ANSWERED", "FLAGGED", "RECENT" };

	private static final String EXT_CC = "CC";

	private String id;
	private String messageID;
	private String accountId;
	private String channelName;
	private Date sentDate;
	private Date receivedDate;
	private int size;
	private String type;
	private String fromAddr;
	private List<String> toAddr;
	private HashMap<String, Object> extensions = new HashMap<String, Object>();
	private HashMap<String, Integer> flags = new HashMap<String, Integer>();
	private String subject;
	private String contentType;
	private String body;
	private List<Attachment> attachments;
	private String clazz;
	private String infoId;
	private Boolean hascounted = Boolean.FALSE;

	public ChannelMessage() {
		initFlag(this);
	}

	/** 把未设置的标志位置为0 */
	public static void initFlag(ChannelMessage msg) {
		// The flags map may have been set to null through setFlags, so it is recreated before
		// defaults are filled. Existing entries are kept, including ones not in FLAG_NAMES.
		if (msg.flags == null) {
			msg.flags = new HashMap<String, Integer>();
		}
		for (String f : FLAG_NAMES) {
			if (msg.flags.get(f) == null) {
				msg.flags.put(f, INT_FLALSE);
			}
		}
	}

	/** 从“名称&lt;地址&gt;”中取地址；没有尖括号时返回去掉空白的原文 */
	public static String extractAddress(String addr) {
		if (addr == null) {
			return null;
		}
		int s = addr.lastIndexOf('<');
		int e = addr.lastIndexOf('>');
		if (s >= 0 && e > s) {
			return addr.substring(s + 1, e).trim();
		}
		return addr.trim();
	}

	/** 从“名称&lt;地址&gt;”中取名称（去掉引号）；没有名称时返回地址@前的部分 */
	public static String extractPrefix(String addr) {
		if (addr == null) {
			return null;
		}
		int s = addr.lastIndexOf('<');
		String name = s > 0 ? addr.substring(0, s).trim() : "";
		if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1).trim();
		}
		if (name.isEmpty()) {
			String a = extractAddress(addr);
			int at = a.indexOf('@');
			name = at > 0 ? a.substring(0, at) : a;
		}
		return name;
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

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/** 通道定义名称，如email_qq.com、sns_weibo */
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/** "received"或"send" */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public void setFromAddr(String fromAddr) {
		this.fromAddr = fromAddr;
	}

	public List<String> getToAddr() {
		return toAddr;
	}

	public void setToAddr(List<String> toAddr) {
		this.toAddr = toAddr;
	}

	public HashMap<String, Object> getExtensions() {
		return extensions;
	}

	public void setExtensions(HashMap<String, Object> extensions) {
		this.extensions = extensions;
	}

	public HashMap<String, Integer> getFlags() {
		return flags;
	}

	public void setFlags(HashMap<String, Integer> flags) {
		this.flags = flags;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** 存库的正文（即收到或写下的原文） */
	public String getOriginalBody() {
		return body;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	/** 消息种类，如Email、Weibo；也是其联系人的类型 */
	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public Boolean getHascounted() {
		return hascounted;
	}

	public void setHascounted(Boolean hascounted) {
		this.hascounted = hascounted;
	}

	@SuppressWarnings("unchecked")
	public List<String> getCC() {
		if (extensions == null) {
			return null;
		}
		// Returns the stored list itself when the value is a List. It returns null for any other
		// type, such as a string placed in the map through setExtensions.
		Object cc = extensions.get(EXT_CC);
		return cc instanceof List ? (List<String>) cc : null;
	}

	public void setCC(List<String> cc) {
		if (extensions == null) {
			extensions = new HashMap<String, Object>();
		}
		if (cc == null) {
			extensions.remove(EXT_CC);
		} else {
			// Stores a copy, so the caller's later edits to the list don't change the message; a
			// null list removes the entry.
			extensions.put(EXT_CC, new ArrayList<String>(cc));
		}
	}

	public boolean isReceived() {
		return "received".equals(type);
	}

	public boolean hasRead() {
		return getFlag("SEEN") == INT_TRUE;
	}

	public boolean isWeibo() {
		return "Weibo".equalsIgnoreCase(clazz) || (channelName != null && channelName.startsWith("sns"));
	}

	/** 正文的纯文字摘要（去掉标签，最多100字） */
	public String getShortMsg() {
		if (body == null) {
			return "";
		}
		// Script and style blocks are dropped together with their contents first. Remaining tags
		// then become spaces, &nbsp; becomes a space and runs of whitespace collapse, e.g.
		// "<p>Hi&nbsp;<b>there</b></p>" becomes "Hi there" before the 100-character cut.
		String txt = body.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", " ")
				.replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
		return txt.length() > 100 ? txt.substring(0, 100) : txt;
	}

	public void setDrafted(boolean drafted) {
		setFlag("DRAFT", drafted ? INT_TRUE : INT_FLALSE);
	}

	/** 已处理（发出）的消息：已读，不是草稿 */
	public void setProcessed(boolean processed) {
		// Passing false leaves both flags as they are; it does not undo an earlier true.
		if (processed) {
			setFlag("SEEN", INT_TRUE);
			setFlag("DRAFT", INT_FLALSE);
		}
	}

	private int getFlag(String name) {
		Integer v = flags == null ? null : flags.get(name);
		return v == null ? INT_FLALSE : v;
	}

	private void setFlag(String name, int value) {
		if (flags == null) {
			flags = new HashMap<String, Integer>();
		}
		flags.put(name, value);
	}
}
