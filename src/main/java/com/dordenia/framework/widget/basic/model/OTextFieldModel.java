package com.dordenia.framework.widget.basic.model;

import java.awt.Font;

/**
 * 输入框的显示设置：空白时的提示文字、提示字体与清除按钮的大小（0为不显示）
 */
public class OTextFieldModel {

	private String caption;

	private Font tipFont;

	private int clrButtonSize = 12;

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

	public int getClrButtonSize() {
		return clrButtonSize;
	}

	public void setClrButtonSize(int clrButtonSize) {
		this.clrButtonSize = clrButtonSize;
	}
}
