/*
 * A password field that shares the caption and clear-button painting of InputClearSupport and can
 * show an eye button at its right edge. Clicking the eye toggles nothing by itself: it fires a
 * ShowPasswordEvent carrying the opposite of the current state, and a listener decides by calling
 * showPassword. Document and focus changes only trigger repaints so that the support's caption and
 * button stay current.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.ShowPasswordEvent;
import com.dordenia.framework.widget.basic.event.ShowPasswordListener;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 口令输入框：与OTextField相同的提示文字与清除按钮
 */
public class OPasswordField extends JPasswordField implements DocumentListener, FocusListener {

	private static final long serialVersionUID = 1L;

	/** 显示明文按钮的边长 */
	private static final int EYE_SIZE = 14;

	private InputClearSupport support;

	/**
	 * Echo character captured at construction and restored whenever the password is masked again.
	 */
	private final char echo;

	private boolean canShowPassword = false;

	private boolean passwordShown = false;

	private final List<ShowPasswordListener> showListeners = new ArrayList<ShowPasswordListener>();

	public OPasswordField() {
		super();
		support = new InputClearSupport(this);
		echo = getEchoChar();
		getDocument().addDocumentListener(this);
		addFocusListener(this);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (canShowPassword && isEnabled() && eyeRect().contains(e.getPoint())) {
					fireShowPassword(!passwordShown);
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				if (canShowPassword && eyeRect().contains(e.getPoint())) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * 是否在右侧显示“显示口令”按钮；点击按钮通知ShowPasswordListener，由监听者决定是否显示
	 */
	public void setCanShowPassword(boolean canShowPassword) {
		if (this.canShowPassword == canShowPassword) {
			return;
		}
		this.canShowPassword = canShowPassword;
		if (canShowPassword) {
			// Wraps the current border with 16 pixels (EYE_SIZE + 2) of right padding so the text
			// stops before the eye; turning the option off unwraps it by keeping the outside
			// border of whatever compound border is installed.
			setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, EYE_SIZE + 2)));
		} else if (getBorder() instanceof javax.swing.border.CompoundBorder) {
			setBorder(((javax.swing.border.CompoundBorder) getBorder()).getOutsideBorder());
		}
		repaint();
	}

	public boolean isCanShowPassword() {
		return canShowPassword;
	}

	/**
	 * 以明文（true）或掩码（false）显示口令
	 */
	public void showPassword(boolean show) {
		passwordShown = show;
		// An echo character of 0 makes JPasswordField display the text as typed.
		setEchoChar(show ? (char) 0 : echo);
		repaint();
	}

	public boolean isPasswordShown() {
		return passwordShown;
	}

	public void addShowPasswordListener(ShowPasswordListener l) {
		if (l != null && !showListeners.contains(l)) {
			showListeners.add(l);
		}
	}

	public void removeShowPasswordListener(ShowPasswordListener l) {
		showListeners.remove(l);
	}

	private void fireShowPassword(boolean show) {
		ShowPasswordEvent e = new ShowPasswordEvent(this, show);
		// Dispatches over a copy so listeners can unregister during the callback.
		for (ShowPasswordListener l : new ArrayList<ShowPasswordListener>(showListeners)) {
			l.showPassword(e);
		}
	}

	private Rectangle eyeRect() {
		Insets in = getInsets();
		// A square of EYE_SIZE centred vertically; its x is derived from the right inset plus the
		// model's clear-button size and 2.
		return new Rectangle(getWidth() - in.right + getModel().getClrButtonSize() + 2, (getHeight() - EYE_SIZE) / 2, EYE_SIZE, EYE_SIZE);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		repaint();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		repaint();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void focusGained(FocusEvent e) {
		repaint();
	}

	@Override
	public void focusLost(FocusEvent e) {
		repaint();
	}

	public OTextFieldModel getModel() {
		return support.getModel();
	}

	public void setCaption(String caption) {
		support.getModel().setCaption(caption);
		repaint();
	}

	public void addInputClearListener(InputClearListener l) {
		support.addInputClearListener(l);
	}

	public void removeInputClearListener(InputClearListener l) {
		support.removeInputClearListener(l);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// support is assigned only after the superclass constructor returns, so this guard covers
		// any paint that happens before then.
		if (support != null) {
			support.paint(g);
		}
		if (canShowPassword) {
			Rectangle r = eyeRect();
			// The eye is an oval outline with a 4-pixel pupil, blue while the password is shown
			// and gray while it is masked.
			g.setColor(passwordShown ? new Color(0x33, 0x99, 0xcc) : Color.GRAY);
			g.drawOval(r.x + 1, r.y + r.height / 4, r.width - 2, r.height / 2);
			g.fillOval(r.x + r.width / 2 - 2, r.y + r.height / 2 - 2, 4, 4);
		}
	}
}
