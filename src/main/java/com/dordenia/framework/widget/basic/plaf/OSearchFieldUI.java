/*
 * Skins a text field as a rounded search box: paintSafely draws the background, border, search
 * icon and, for empty text, the caption hint, then lets the text UI paint text and caret on top.
 * getVisibleEditorRect shrinks the text area by a square at the right so typed text stays clear of
 * the icon. The field is cached in installUI, so both depend on installUI having run with an
 * OSearchField.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.model.OSearchFieldModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * 搜索框的外观：圆角边框、空白时的提示文字、右侧的搜索图标(无图时画放大镜)
 */
public class OSearchFieldUI extends BasicTextFieldUI {

	protected OSearchField field;

	public static ComponentUI createUI(JComponent c) {
		return new OSearchFieldUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// The cast throws for any component that is not an OSearchField.
		field = (OSearchField) c;
		// Non-opaque so the corners outside the rounded rectangle show the parent, and the text UI
		// does not fill a square background over this drawing.
		field.setOpaque(false);
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		getComponent().setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 4));
	}

	protected Color backgroundColor() {
		return Color.WHITE;
	}

	protected Color borderColor() {
		return new Color(180, 200, 220);
	}

	@Override
	protected void paintSafely(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = field.getWidth();
		int h = field.getHeight();
		g2.setColor(backgroundColor());
		g2.fillRoundRect(0, 0, w - 1, h - 1, 6, 6);
		g2.setColor(borderColor());
		g2.drawRoundRect(0, 0, w - 1, h - 1, 6, 6);
		OSearchFieldModel model = field.getModel();
		Rectangle icon = field.getIconRect();
		// Uses the small icon only when the field is small and a small icon exists; otherwise the
		// base icon, which may be null.
		BufferedImage img = field.isIsSmall() && model.getBaseSearchIconSmall() != null ? model.getBaseSearchIconSmall()
				: model.getBaseSearchIcon();
		if (img != null) {
			g2.drawImage(img, icon.x + (icon.width - img.getWidth()) / 2, icon.y + (icon.height - img.getHeight()) / 2, null);
		} else {
			// Fallback magnifier with a radius of at least 4: a 24 pixel icon area gives r = 6,
			// with a short handle running down-right from the circle.
			int r = Math.max(4, icon.height / 4);
			int cx = icon.x + icon.width / 2 - 2;
			int cy = icon.y + icon.height / 2 - 2;
			g2.setColor(Color.GRAY);
			g2.drawOval(cx - r, cy - r, 2 * r, 2 * r);
			g2.drawLine(cx + r - 1, cy + r - 1, cx + r + 4, cy + r + 4);
		}
		// The gray hint is drawn at the left inset only while the field has no text.
		if (field.getText().isEmpty() && model.getCaption() != null) {
			Insets in = field.getInsets();
			g2.setColor(Color.GRAY);
			if (model.getTipFont() != null) {
				g2.setFont(model.getTipFont());
			}
			int y = (h + g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2;
			g2.drawString(model.getCaption(), in.left, y);
		}
		g2.dispose();
		// Called last so the real text and caret paint over the custom background.
		super.paintSafely(g);
	}

	@Override
	protected Rectangle getVisibleEditorRect() {
		Rectangle r = super.getVisibleEditorRect();
		if (r != null && field != null) {
			// Reserves a square as wide as the field is tall: a 120 by 24 field loses 24 pixels of
			// editor width, clamped so the width never goes negative; field is null before
			// installUI.
			r.width = Math.max(0, r.width - field.getHeight());
		}
		return r;
	}
}
