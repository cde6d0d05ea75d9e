/*
 * Paints a taskbar button from its model. On hover or press it draws a rounded fill and border,
 * each only if its colour is set. It then draws either the text, centred, or, when there is no
 * text, the icon.
 */
package com.dordenia.framework.desktop.taskbar.widget.plaf;

import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarButtonModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 任务栏按钮的外观：移入或按下时画圆角底色，图标按比例居中；有文字时文字居中
 */
public class OTaskbarButtonUI extends BasicPanelUI {

	public static ComponentUI createUI(JComponent c) {
		return new OTaskbarButtonUI();
	}

	@Override
	public void update(Graphics g, JComponent c) {
		paint(g, c);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		OTaskbarButton button = (OTaskbarButton) c;
		OTaskbarButtonModel model = button.getModel();
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = c.getWidth();
		int h = c.getHeight();
		int arc = model.getRoundCornerSize();
		if (model.isHover() || model.isPress()) {
			if (model.getBackgroundInnerColor() != null) {
				g2d.setColor(model.getBackgroundInnerColor());
				// Using w - 1 and h - 1 keeps the rounded outline inside the component's last
				// pixel row and column.
				g2d.fillRoundRect(0, 0, w - 1, h - 1, arc, arc);
			}
			if (model.getInBorderColor() != null) {
				g2d.setColor(model.getInBorderColor());
				g2d.drawRoundRect(0, 0, w - 1, h - 1, arc, arc);
			}
		}
		String text = model.getText();
		Image icon = model.getIcon();
		if (text != null && !text.isEmpty()) {
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			if (model.getTxtFont() != null) {
				g2d.setFont(model.getTxtFont());
			}
			FontMetrics fm = g2d.getFontMetrics();
			g2d.setColor(c.getForeground());
			// Text wider than the button starts at x 0 and is clipped on the right rather than
			// pushed off the left.
			g2d.drawString(text, Math.max(0, (w - fm.stringWidth(text)) / 2), (h - fm.getHeight()) / 2 + fm.getAscent());
		} else if (icon != null) {
			int iw = icon.getWidth(null);
			int ih = icon.getHeight(null);
			if (iw > 0 && ih > 0) {
				// Scale is capped at 1, so icons only shrink. A 64x32 icon in a 32x32 button
				// scales by 0.5 to 32x16 and sits at y 8, while a 16x16 icon stays 16x16 and is
				// centred.
				double scale = Math.min(1.0, Math.min((double) w / iw, (double) h / ih));
				int dw = (int) (iw * scale);
				int dh = (int) (ih * scale);
				g2d.drawImage(icon, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
			}
		}
		g2d.dispose();
	}
}
