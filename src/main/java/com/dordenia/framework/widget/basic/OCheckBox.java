package com.dordenia.framework.widget.basic;

import java.awt.Color;

import javax.swing.JCheckBox;

/**
 * 复选框
 */
public class OCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	private Color borderColor;

	public OCheckBox() {
		super();
		setOpaque(false);
		setFocusPainted(false);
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
