/*
 * Adds a placeholder caption, a border and a clear button to a Swing text component without
 * subclassing it. The field passes itself in, and paint draws the caption and button on whatever
 * graphics it is given. The right border inset is widened by the model's clear button size, and
 * the button is hit-tested and drawn inside that inset. A single mouse adapter handles clicks,
 * which clear the text and notify listeners, and movement, which switches the cursor over the
 * button.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.text.JTextComponent;

/**
 * 输入框共用的部分：边框、空白时的提示文字，以及右侧清除输入的“×”（清除后通知InputClearListener）
 */
class InputClearSupport {

	private final JTextComponent field;

	private final OTextFieldModel model = new OTextFieldModel();

	private final List<InputClearListener> listeners = new ArrayList<InputClearListener>();

	InputClearSupport(JTextComponent field) {
		this.field = field;
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		Color border = adapter.getGlobalColor("SOFT_BLUE");
		// The inner padding reserves 4 plus the button size on the right, so text stops before the
		// button. With a size of 16, the right inset is 1 + 4 + 16 = 21.
		field.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(border == null ? Color.GRAY : border),
				BorderFactory.createEmptyBorder(2, 4, 2, 4 + model.getClrButtonSize())));
		field.setFont(adapter.getGlobalFont("BODY_FONT"));
		model.setTipFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (showClear() && clearRect().contains(e.getPoint())) {
					clear();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				field.setCursor(showClear() && clearRect().contains(e.getPoint())
						? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
		};
		field.addMouseListener(mouse);
		field.addMouseMotionListener(mouse);
	}

	OTextFieldModel getModel() {
		return model;
	}

	void addInputClearListener(InputClearListener l) {
		// Null and duplicate listeners are ignored, so each listener is notified at most once per
		// clear.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	void removeInputClearListener(InputClearListener l) {
		listeners.remove(l);
	}

	List<InputClearListener> getListeners() {
		return listeners;
	}

	private boolean showClear() {
		return model.getClrButtonSize() > 0 && field.isEditable() && field.isEnabled()
				&& field.getDocument().getLength() > 0;
	}

	private Rectangle clearRect() {
		int size = model.getClrButtonSize();
		Insets in = field.getInsets();
		// The square starts at the right inset edge and is centered vertically. Width 200, right
		// inset 21, height 30 and size 16 give (179, 7, 16, 16).
		return new Rectangle(field.getWidth() - in.right, (field.getHeight() - size) / 2, size, size);
	}

	/**
	 * 清空输入并通知监听者
	 */
	void clear() {
		field.setText("");
		InputClearEvent event = new InputClearEvent(field);
		// Iterating over a copy lets a listener add or remove listeners during notification
		// without a ConcurrentModificationException.
		for (InputClearListener l : new ArrayList<InputClearListener>(listeners)) {
			l.inputCleared(event);
		}
		field.requestFocusInWindow();
	}

	/**
	 * 画提示文字与清除按钮
	 */
	void paint(Graphics g) {
		// Drawing on a copy keeps the antialiasing hint, font and color from leaking to the
		// caller; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Insets in = field.getInsets();
		if (field.getDocument().getLength() == 0 && model.getCaption() != null) {
			Font font = model.getTipFont() != null ? model.getTipFont() : field.getFont();
			g2d.setFont(font);
			g2d.setColor(Color.GRAY);
			FontMetrics fm = g2d.getFontMetrics();
			// The baseline centers the line vertically: height 30, line height 16 and ascent 12
			// give y = 7 + 12 = 19. x is the left inset, so the caption lines up with typed text.
			g2d.drawString(model.getCaption(), in.left, (field.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
		}
		if (showClear()) {
			Rectangle r = clearRect();
			// The cross is inset by a quarter of the button but at least 2 pixels: a size of 16
			// gives 4, and a size of 6 gives 2.
			int p = Math.max(2, r.width / 4);
			g2d.setColor(Color.GRAY);
			g2d.drawLine(r.x + p, r.y + p, r.x + r.width - p, r.y + r.height - p);
			g2d.drawLine(r.x + r.width - p, r.y + p, r.x + p, r.y + r.height - p);
		}
		g2d.dispose();
	}
}
