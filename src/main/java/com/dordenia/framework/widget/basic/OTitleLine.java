/*
 * Paints a small title followed by a horizontal line running to the right edge, both vertically
 * centered in the component. The font and the line color come from global settings, and the text
 * color starts equal to the line color. Each setter repaints, and a null color or font leaves
 * whatever the graphics context already has.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * 小标题加横线：文字在左，横线从文字右侧画到组件右端
 */
public class OTitleLine extends JComponent {

	private static final long serialVersionUID = 1L;

	private String nameText = "";

	private Font nameTextFont;

	private Color lineColor;

	private Color textColor;

	public OTitleLine() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		nameTextFont = adapter.getGlobalFont("SMALL_TITLE_FONT");
		lineColor = adapter.getGlobalColor("DEEP_BLUE");
		// The text and the line share one color until setTextColor changes the text color.
		textColor = lineColor;
		setOpaque(false);
	}

	public String getNameText() {
		return nameText;
	}

	public void setNameText(String nameText) {
		// Null becomes the empty string, which also makes the line start at the left edge.
		this.nameText = nameText == null ? "" : nameText;
		repaint();
	}

	public Font getNameTextFont() {
		return nameTextFont;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
		repaint();
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Drawing happens on a copy of the graphics context so the font, color and hints set here
		// do not leak into other painting; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (nameTextFont != null) {
			g2.setFont(nameTextFont);
		}
		FontMetrics fm = g2.getFontMetrics();
		// Centers the text vertically. For example, height 20, ascent 12 and descent 3 give a
		// baseline at (20+12-3)/2 = 14.
		int baseline = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
		if (textColor != null) {
			g2.setColor(textColor);
		}
		g2.drawString(nameText, 0, baseline);
		// The line starts half a font height after the text. For example, text 40 pixels wide with
		// a font height of 16 starts the line at x = 48.
		int x = fm.stringWidth(nameText) + (nameText.isEmpty() ? 0 : fm.getHeight() / 2);
		if (lineColor != null) {
			g2.setColor(lineColor);
		}
		int y = getHeight() / 2;
		g2.drawLine(x, y, getWidth() - 1, y);
		g2.dispose();
	}
}
