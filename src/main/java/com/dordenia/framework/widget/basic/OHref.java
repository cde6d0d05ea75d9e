/*
 * Text link painted straight from its text in the normal or hover colour from its OHrefModel,
 * underlined while hovered and enabled. A click while enabled sends an ActionEvent, whose command
 * defaults to the text, to every registered listener.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OHrefModel;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * 文字链接：悬停变色并加下划线，点击发出ActionEvent
 */
public class OHref extends JComponent {

	private static final long serialVersionUID = 1L;

	private String text;

	private String actionCommand;

	private boolean hover;

	private final OHrefModel hrefModel = new OHrefModel();

	private final EventListenerList actionListeners = new EventListenerList();

	public OHref(String text) {
		this.text = text;
		// The command starts as the text; a later setText does not change it.
		this.actionCommand = text;
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
				repaint();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Disabled links ignore clicks but still track hover, which painting uses only
				// when enabled.
				if (isEnabled()) {
					fireActionPerformed();
				}
			}
		};
		addMouseListener(mouse);
	}

	public OHrefModel getHrefModel() {
		return hrefModel;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void addActionListener(ActionListener l) {
		// EventListenerList keeps duplicates, so a listener added twice runs twice.
		actionListeners.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		actionListeners.remove(ActionListener.class, l);
	}

	protected void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
		// getListeners returns a fresh array, so listeners may unregister during delivery.
		for (ActionListener l : actionListeners.getListeners(ActionListener.class)) {
			l.actionPerformed(e);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (text == null) {
			return;
		}
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		boolean active = hover && isEnabled();
		g.setColor(active ? hrefModel.getHoverColor() : hrefModel.getNormalColor());
		// Centres the line vertically: height 20, line height 16 and ascent 12 give a baseline of
		// 14.
		int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(text, 0, y);
		if (active) {
			// Underline sits 2 px below the baseline and spans the text width.
			g.drawLine(0, y + 2, fm.stringWidth(text), y + 2);
		}
	}
}
