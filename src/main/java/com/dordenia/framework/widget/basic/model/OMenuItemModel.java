/*
 * Holds menu item styling. The font and normal text color start null until set. The hover text
 * color defaults to white, the hover background to a fixed RGB, and the icon-to-text gap to 4 px.
 * The hover text and background colors have getters only, so they keep their defaults.
 */
package com.dordenia.framework.widget.basic.model;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * 菜单项的外观数据：字体、文字颜色、悬停图标、图标与文字的间距
 */
public class OMenuItemModel {

	private Font globalFont;

	private Color txtNormalColor;

	private Color txtHoverColor = Color.WHITE;

	private Color hoverBackColor = new Color(0x3c, 0x8d, 0xde);

	private Icon hoverIcon;

	private int iconTxtSpace = 4;

	public Font getGlobalFont() {
		return globalFont;
	}

	public void setGlobalFont(Font globalFont) {
		this.globalFont = globalFont;
	}

	public Color getTxtNormalColor() {
		return txtNormalColor;
	}

	public void setTxtNormalColor(Color txtNormalColor) {
		this.txtNormalColor = txtNormalColor;
	}

	public Color getTxtHoverColor() {
		return txtHoverColor;
	}

	public Color getHoverBackColor() {
		return hoverBackColor;
	}

	public Icon getHoverIcon() {
		return hoverIcon;
	}

	public void setHoverIcon(Icon hoverIcon) {
		this.hoverIcon = hoverIcon;
	}

	public int getIconTxtSpace() {
		return iconTxtSpace;
	}

	public void setIconTxtSpace(int iconTxtSpace) {
		this.iconTxtSpace = iconTxtSpace;
	}
}
