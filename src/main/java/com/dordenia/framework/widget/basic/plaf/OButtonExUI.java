/*
 * Paints buttons as rounded rectangles. It picks background, border and text colors from the
 * global adapter in priority order: disabled, pressed and armed, rollover, dark usage, then the
 * light default. It then centers an optional icon and the text. The preferred size for OButtonEx
 * is its default size enlarged for an icon. installUI stores the button that paint and isDark
 * read, and stateChanged repaints that button when it is called.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * OButtonEx的外观：圆角按钮，颜色随状态（常态、悬停、按下、禁用）与用途变化
 */
public class OButtonExUI extends BasicButtonUI implements ChangeListener {

	private AbstractButton button;

	public static ComponentUI createUI(JComponent c) {
		return new OButtonExUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// paint reads the model from this field rather than from the argument c, so each UI
		// instance serves one button; createUI returns a new instance per component.
		button = (AbstractButton) c;
		// Without rollover, isRollover would stay false and the hover colors would never show.
		button.setRolloverEnabled(true);
	}

	public void stateChanged(ChangeEvent e) {
		if (button != null) {
			button.repaint();
		}
	}

	private boolean isDark() {
		ButtonModel m = button.getModel();
		// Only an OButtonExModel can mark dark usage; buttons with any other model get the light
		// colors.
		return m instanceof OButtonExModel && ((OButtonExModel) m).getBtnUsage() == OButtonExModel.ButtonUsage.DARKBACKGROUND;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		if (c instanceof OButtonEx) {
			Dimension d = ((OButtonEx) c).getDefaultSize();
			Icon icon = ((OButtonEx) c).getIcon();
			if (icon != null) {
				// A 4 px gap is added. An 80×24 default with a 16×16 icon gives 100×24, since
				// max(24, 20) = 24.
				d.width += icon.getIconWidth() + 4;
				d.height = Math.max(d.height, icon.getIconHeight() + 4);
			}
			return d;
		}
		return super.getPreferredSize(c);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// Works on a copy so the hints, colors and font do not leak into the caller's Graphics;
		// the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		ButtonModel m = button.getModel();
		int w = c.getWidth();
		int h = c.getHeight();
		// At least 2 px, so a zero or missing setting still rounds the corners.
		int arc = Math.max(adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), 2);
		Color back;
		Color border;
		Color fore;
		// Order matters. Disabled overrides everything, and the pressed colors need the model to
		// be armed as well, so a press that is no longer armed falls through to the rollover or
		// normal colors.
		if (!m.isEnabled()) {
			back = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
			border = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
			fore = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
		} else if (m.isPressed() && m.isArmed()) {
			back = adapter.getGlobalColor("DEEP_BLUE");
			border = adapter.getGlobalColor("DARK_BLUE");
			fore = adapter.getGlobalColor("WHITE");
		} else if (m.isRollover()) {
			back = adapter.getGlobalColor("BRIGHT_BLUE");
			border = adapter.getGlobalColor("DEEP_BLUE");
			fore = adapter.getGlobalColor("WHITE");
		} else if (isDark()) {
			back = adapter.getGlobalColor("WHITE_PER2");
			border = adapter.getGlobalColor("WHITE");
			fore = adapter.getGlobalColor("WHITE");
		} else {
			back = adapter.getGlobalColor("SOFT_BLUE1");
			border = adapter.getGlobalColor("SOFT_BLUE");
			fore = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		}
		// If the adapter returns no color for a layer, that layer is not drawn.
		if (back != null) {
			g2d.setColor(back);
			// Using w-1 and h-1 keeps the outline inside the component's bounds.
			g2d.fillRoundRect(0, 0, w - 1, h - 1, arc, arc);
		}
		if (border != null) {
			g2d.setColor(border);
			g2d.drawRoundRect(0, 0, w - 1, h - 1, arc, arc);
		}
		int x = 0;
		Icon icon = button.getIcon();
		String text = button.getText();
		FontMetrics fm = null;
		int textW = 0;
		if (text != null && !text.isEmpty()) {
			// Prefers the model's font and falls back to the component's font when the model has
			// none.
			g2d.setFont(button.getModel() instanceof OButtonExModel && ((OButtonExModel) button.getModel()).getBtnFont() != null
					? ((OButtonExModel) button.getModel()).getBtnFont() : button.getFont());
			fm = g2d.getFontMetrics();
			textW = fm.stringWidth(text);
		}
		// The icon gets a 4 px gap only when there is text. For width 100, text 40 and icon 16:
		// iconW is 20, so x = (100-40-20)/2 = 20, the icon is drawn at 20 and the text at 40.
		int iconW = icon == null ? 0 : icon.getIconWidth() + (textW > 0 ? 4 : 0);
		x = (w - textW - iconW) / 2;
		if (icon != null) {
			icon.paintIcon(c, g2d, x, (h - icon.getIconHeight()) / 2);
			x += iconW;
		}
		if (fm != null) {
			g2d.setColor(fore == null ? button.getForeground() : fore);
			// The font height is centered vertically and the ascent added to get the baseline: h
			// 24, height 16 and ascent 12 give y = 4 + 12 = 16.
			g2d.drawString(text, x, (h - fm.getHeight()) / 2 + fm.getAscent());
		}
		g2d.dispose();
	}
}
