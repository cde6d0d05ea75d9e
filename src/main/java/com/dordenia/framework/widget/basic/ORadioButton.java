/*
 * A transparent radio button with an optional fixed preferred width; it can also be attached as a
 * mouse listener to other components, so clicking them selects it.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JRadioButton;

/**
 * 单选按钮（给定宽度）。作为其它组件的鼠标监听时，点击那个组件也选中本按钮
 */
public class ORadioButton extends JRadioButton implements MouseListener {

	private static final long serialVersionUID = 1L;

	private Color borderColor;

	public ORadioButton(String text) {
		this(text, 0);
	}

	public ORadioButton(String text, int width) {
		super(text);
		setOpaque(false);
		setFocusPainted(false);
		if (width > 0) {
			// Only the width is forced; the height stays the look and feel's preferred height.
			setPreferredSize(new Dimension(width, getPreferredSize().height));
		}
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
		// Clicks on the button itself are ignored here because normal button handling already
		// selects it; a disabled button stays unchanged.
		if (e.getSource() != this && isEnabled()) {
			setSelected(true);
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
