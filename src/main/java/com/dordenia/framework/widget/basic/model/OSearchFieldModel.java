/*
 * A plain holder for search field settings. The caption defaults to an empty string rather than
 * null, the tip font and both icons start null until set, and the field starts enabled. Nothing is
 * notified on change, so consumers must read these values again after a setter is called.
 */
package com.dordenia.framework.widget.basic.model;

import java.awt.Font;
import java.awt.image.BufferedImage;

/**
 * 搜索框的外观数据：空白时的提示文字与字体、搜索图标、是否可用
 */
public class OSearchFieldModel {

	private String caption = "";
	private Font tipFont;
	private BufferedImage baseSearchIcon;
	private BufferedImage baseSearchIconSmall;
	private boolean enable = true;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Font getTipFont() {
		return tipFont;
	}

	public void setTipFont(Font tipFont) {
		this.tipFont = tipFont;
	}

	public BufferedImage getBaseSearchIcon() {
		return baseSearchIcon;
	}

	public void setBaseSearchIcon(BufferedImage baseSearchIcon) {
		this.baseSearchIcon = baseSearchIcon;
	}

	public BufferedImage getBaseSearchIconSmall() {
		return baseSearchIconSmall;
	}

	public void setBaseSearchIconSmall(BufferedImage baseSearchIconSmall) {
		this.baseSearchIconSmall = baseSearchIconSmall;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
