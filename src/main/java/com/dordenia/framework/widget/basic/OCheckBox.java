/*
 * Transparent check box without a focus ring that uses the look-and-feel's standard check icon and
 * keeps a border colour, repainting when it changes.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;

import javax.swing.JCheckBox;

/**
 * 复选框
 */
public class OCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; read back through getBorderColor.
	 */
	private Color borderColor;

	public OCheckBox() {
		super();
		setOpaque(false);
		setFocusPainted(false);
		// 勾选框图标随选中状态绘制；使用者按它的大小排布
		setIcon(javax.swing.UIManager.getIcon("CheckBox.icon"));
	}

	public OCheckBox(String text) {
		this();
		setText(text);
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		repaint();
	}
}
