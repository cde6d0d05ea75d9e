/*
 * Contact record keyed by an anchor built from type and normalised address. generateContactId
 * turns an anchor into a 32-character hex id, so the same type and address give the same id
 * regardless of letter case or surrounding spaces. generateContactId does not read or set any
 * field; callers pass getContactAnchor's result and store the id themselves with setContactId.
 */
package com.dordenia.app.channel.data.entity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 沟通联系人：一个通道类型下的一个地址。消息中的收发地址保存的是联系人的contactId。
 */
public class ChannelContact {

	private String id;
	private String contactId;
	private String contactType;
	private String contactName;
	private String contactAddr;
	private byte[] contactHead;
	/**
	 * Starts as FALSE, so a new contact counts as unlinked until it is set.
	 */
	private Boolean hasLinkPipsContact = Boolean.FALSE;
	private String pipsContactid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactAddr() {
		return contactAddr;
	}

	public void setContactAddr(String contactAddr) {
		this.contactAddr = contactAddr;
	}

	public byte[] getContactHead() {
		return contactHead;
	}

	public void setContactHead(byte[] contactHead) {
		this.contactHead = contactHead;
	}

	public Boolean getHasLinkPipsContact() {
		return hasLinkPipsContact;
	}

	public void setHasLinkPipsContact(Boolean hasLinkPipsContact) {
		this.hasLinkPipsContact = hasLinkPipsContact;
	}

	public String getPipsContactid() {
		return pipsContactid;
	}

	public void setPipsContactid(String pipsContactid) {
		this.pipsContactid = pipsContactid;
	}

	/**
	 * 联系人锚点：类型与地址（地址不分大小写）
	 */
	public String getContactAnchor() {
		return (contactType == null ? "" : contactType) + ":" + (contactAddr == null ? "" : contactAddr.trim().toLowerCase());
	}

	/**
	 * 由锚点生成联系人标识（锚点的MD5，32位十六进制），同一锚点总得到同一标识。
	 */
	public String generateContactId(String anchor) {
		// A null anchor is hashed the same as an empty one, so both give the same id.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((anchor == null ? "" : anchor).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask stops negative bytes from being sign-extended. Each of the 16 digest
				// bytes becomes two lower-case hex digits, giving 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception ex) {
			// Every Java platform must provide MD5, so this is not expected to happen; if it does,
			// it is rethrown unchecked so callers need no checked exception.
			throw new IllegalStateException(ex);
		}
	}
}
