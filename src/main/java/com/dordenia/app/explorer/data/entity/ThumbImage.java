/*
 * Data holder for the thumbnail bytes of one information slice, linked to it by isid.
 */
package com.dordenia.app.explorer.data.entity;

/**
 * 信息片段的缩略图（dordenia_explorer.thumb_image）。
 */
public class ThumbImage {

	private String id;
	private String isid;
	private byte[] thumbImage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsid() {
		return isid;
	}

	public void setIsid(String isid) {
		this.isid = isid;
	}

	public byte[] getThumbImage() {
		return thumbImage;
	}

	/**
	 * The array is stored as given, not copied.
	 */
	public void setThumbImage(byte[] thumbImage) {
		this.thumbImage = thumbImage;
	}
}
