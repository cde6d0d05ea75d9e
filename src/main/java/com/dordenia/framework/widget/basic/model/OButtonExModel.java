/*
 * A button model that carries a level, a usage, text and a font. Null level and usage default to
 * FUNCTION and LIGHTBACKGROUND. The font is chosen once in the constructor: SUBJECT_FONT for PAGE
 * and BODY_FONT otherwise. getDefaultSize asks the shared UI adapter for a width based on the
 * level name, font and text, and a height based on the level name.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.DefaultButtonModel;

/**
 * OButtonEx的模型：按钮级别（决定字体与最小尺寸）与用途（深色或浅色背景上）
 */
public class OButtonExModel extends DefaultButtonModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 按钮级别
	 */
	public enum ButtonLevel {
		FUNCTION, PAGE, OTHER
	}

	/**
	 * 按钮所在背景
	 */
	public enum ButtonUsage {
		DARKBACKGROUND, LIGHTBACKGROUND
	}

	private ButtonLevel btnLevel;

	private ButtonUsage btnUsage;

	private String text;

	private Font btnFont;

	public OButtonExModel(ButtonLevel btnLevel, ButtonUsage btnUsage, String text) {
		this.btnLevel = btnLevel == null ? ButtonLevel.FUNCTION : btnLevel;
		this.btnUsage = btnUsage == null ? ButtonUsage.LIGHTBACKGROUND : btnUsage;
		this.text = text;
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// The level has no setter, so after construction only setBtnFont changes this choice.
		if (this.btnLevel == ButtonLevel.PAGE) {
			btnFont = adapter.getGlobalFont("SUBJECT_FONT");
		} else {
			btnFont = adapter.getGlobalFont("BODY_FONT");
		}
	}

	public ButtonLevel getBtnLevel() {
		return btnLevel;
	}

	public ButtonUsage getBtnUsage() {
		return btnUsage;
	}

	public Font getBtnFont() {
		return btnFont;
	}

	public void setBtnFont(Font btnFont) {
		this.btnFont = btnFont;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 按文字与级别算出的按钮大小
	 */
	public Dimension getDefaultSize() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		String level = btnLevel.name();
		// The level is passed by constant name, for example "PAGE". Null text is measured as an
		// empty string.
		return new Dimension(adapter.getButtonW(level, btnFont, text == null ? "" : text), adapter.getButtonH(level));
	}
}
