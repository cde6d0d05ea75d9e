/*
 * A slim scroll bar whose BasicScrollBarUI has zero-size arrow buttons, no painted track and a
 * rounded thumb in the colour given at construction.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * 细滚动条：没有两端的按钮，滑块为给定颜色
 */
public class OScrollBar extends JScrollBar {

	private static final long serialVersionUID = 1L;

	private Color thumbColor;

	public OScrollBar(int orientation) {
		this(orientation, Color.GRAY);
	}

	/**
	 * 给定粗细（竖直时为宽，水平时为高）的滚动条
	 */
	public OScrollBar(int orientation, Color thumbColor, int thickness) {
		this(orientation, thumbColor);
		if (thickness > 0) {
			// Only the cross-axis size is set, and the length of 0 is left to the enclosing
			// layout; a vertical bar with thickness 8 prefers 8 by 0.
			setPreferredSize(orientation == VERTICAL ? new java.awt.Dimension(thickness, 0) : new java.awt.Dimension(0, thickness));
		}
	}

	public OScrollBar(int orientation, Color thumbColor) {
		super(orientation);
		this.thumbColor = thumbColor;
		setOpaque(false);
		setUI(new BasicScrollBarUI() {
			@Override
			protected JButton createDecreaseButton(int orientation) {
				return emptyButton();
			}

			@Override
			protected JButton createIncreaseButton(int orientation) {
				return emptyButton();
			}

			@Override
			protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
			}

			@Override
			protected void paintThumb(Graphics g, JComponent c, Rectangle r) {
				// An empty thumb rectangle means there is nothing to scroll, so nothing is
				// painted.
				if (r.isEmpty()) {
					return;
				}
				g.setColor(OScrollBar.this.thumbColor);
				// Inset by one pixel on each side, with 6-pixel rounded corners.
				g.fillRoundRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2, 6, 6);
			}
		});
	}

	private static JButton emptyButton() {
		// A button sized 0 by 0 in every size hint takes no space, so the thumb can use the whole
		// length of the bar.
		JButton b = new JButton();
		b.setPreferredSize(new java.awt.Dimension(0, 0));
		b.setMinimumSize(new java.awt.Dimension(0, 0));
		b.setMaximumSize(new java.awt.Dimension(0, 0));
		return b;
	}
}
