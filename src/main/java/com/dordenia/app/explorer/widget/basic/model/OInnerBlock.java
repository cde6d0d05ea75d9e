/*
 * Mutable state of one recipient block: display text, the address behind it, its state, channel,
 * pixel width and contact flag. The model lays blocks out by blockWidth, and DataParser uses that
 * width for hit tests.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.sysplat.common.data.ChannelType;

/**
 * 收件人输入框中的一块：正在编辑的文字、已确认的联系人或无法识别的输入。
 * text是显示的文字，innerText是其后的地址。
 */
public class OInnerBlock {

	/** 块的状态：编辑中、已确认、错误 */
	public static enum INNERBLOCKTYPE {
		EDITABLE, FIXED, ERROR
	}

	private String id;
	private String text = "";
	private String innerText;
	/**
	 * New blocks start editable, with empty text and a null innerText.
	 */
	private INNERBLOCKTYPE type = INNERBLOCKTYPE.EDITABLE;
	private ChannelType channelType;
	private int blockWidth;
	private boolean isISContact;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Null becomes empty, so text-width measurements never receive null.
		this.text = text == null ? "" : text;
	}

	public String getInnerText() {
		return innerText;
	}

	public void setInnerText(String innerText) {
		this.innerText = innerText;
	}

	public INNERBLOCKTYPE getType() {
		return type;
	}

	public void setType(INNERBLOCKTYPE type) {
		this.type = type;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

	public int getBlockWidth() {
		return blockWidth;
	}

	public void setBlockWidth(int blockWidth) {
		this.blockWidth = blockWidth;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** 是否是通讯录中的联系人（不是时块尾有“加入通讯录”的图标） */
	public boolean isISContact() {
		return isISContact;
	}

	public void setIsISContact(boolean isISContact) {
		this.isISContact = isISContact;
	}

	@Override
	public OInnerBlock clone() {
		OInnerBlock b = new OInnerBlock();
		b.id = id;
		b.text = text;
		b.innerText = innerText;
		b.type = type;
		b.channelType = channelType;
		b.blockWidth = blockWidth;
		b.isISContact = isISContact;
		return b;
	}
}
