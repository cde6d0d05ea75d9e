package com.dordenia.sysplat.common.data;

/**
 * 联系人条目：名称、渠道地址（如邮箱）、渠道类型和头像。
 */
public class ContactItem {

	private String id;
	private String name;
	private String chlanchor;
	private String chltype;
	private byte[] head;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChlanchor() {
		return chlanchor;
	}

	public void setChlanchor(String chlanchor) {
		this.chlanchor = chlanchor;
	}

	public String getChltype() {
		return chltype;
	}

	public void setChltype(String chltype) {
		this.chltype = chltype;
	}

	public byte[] getHead() {
		return head;
	}

	public void setHead(byte[] head) {
		this.head = head;
	}
}
