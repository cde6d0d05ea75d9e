/*
 * A plain holder for one message: the id, icon and texts are fixed at construction, and only the
 * read flag can change. A null text list is replaced by an empty list, so getItemTexts never
 * returns null.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表中的一个条目：消息编号、图标、各行文字（标题、内容）和是否已读
 */
public class OItem {

	private String itemID;

	private Image itemIcon;

	private List<String> itemTexts;

	private boolean isRead;

	public OItem(String itemID, Image itemIcon, List<String> itemTexts, boolean isRead) {
		this.itemID = itemID;
		this.itemIcon = itemIcon;
		this.itemTexts = itemTexts == null ? new ArrayList<String>() : itemTexts;
		this.isRead = isRead;
	}

	public String getItemID() {
		return itemID;
	}

	public Image getItemIcon() {
		return itemIcon;
	}

	public List<String> getItemTexts() {
		return itemTexts;
	}

	public boolean isIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
