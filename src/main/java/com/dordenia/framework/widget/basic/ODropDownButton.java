/*
 * Custom-painted button split into a body and an 18 px arrow strip at the right edge. A mouse
 * release inside the component sends an ActionEvent to the listeners, carrying actionCommand for
 * the body or "arrow" for the strip; hover only drives a tint. Painting centres icon and text in
 * the body, picks disabled variants when set, and draws either a supplied arrow image or a small
 * triangle.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * 带下拉箭头的按钮（图标在文字左侧）：点按钮部分发出本按钮的actionCommand，点右侧箭头发出"arrow"
 */
public class ODropDownButton extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Chooses the hover tint and the default text and arrow colour: white on BLUE, dark grey on
	 * WHITE.
	 */
	public enum ColorType {
		BLUE, WHITE
	}

	private static final int ARROW_WIDTH = 18;

	private String text;
	private Color textColor;
	private Color textColorDisabled;
	private Image buttonIcon;
	private Image buttonIconDisabled;
	private Image[] dropdownIcons;
	private ColorType colorType;
	private String actionCommand = "";
	/**
	 * Plain list, so a listener added twice is called twice per click.
	 */
	private List<ActionListener> listeners = new ArrayList<ActionListener>();
	private boolean hover;

	/**
	 * @param text       按钮文字，可为null
	 * @param buttonIcon 图标，可为null
	 */
	public ODropDownButton(String text, Image buttonIcon, ColorType colorType) {
		this.text = text;
		this.buttonIcon = buttonIcon;
		this.colorType = colorType;
		setFont(com.dordenia.framework.utils.UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Fires only for a release inside the bounds, so dragging off before letting go
				// cancels the click.
				if (!isEnabled() || !contains(e.getPoint())) {
					return;
				}
				// At width 100, x from 82 to 99 hits the arrow and anything below 82 the body.
				boolean arrow = e.getX() >= getWidth() - ARROW_WIDTH;
				fire(arrow ? "arrow" : actionCommand);
			}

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
		};
		addMouseListener(mouse);
	}

	private void fire(String command) {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		// Iterates a copy so listeners may add or remove listeners while handling the event.
		for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
			l.actionPerformed(e);
		}
	}

	public void addAcionListener(ActionListener l) {
		listeners.add(l);
	}

	public void removeAcionListener(ActionListener l) {
		listeners.remove(l);
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		repaint();
	}

	public void setTextColorDisabled(Color textColorDisabled) {
		this.textColorDisabled = textColorDisabled;
		repaint();
	}

	public void setButtonIcon(Image buttonIcon) {
		this.buttonIcon = buttonIcon;
		repaint();
	}

	public void setButtonIconDisabled(Image buttonIconDisabled) {
		this.buttonIconDisabled = buttonIconDisabled;
		repaint();
	}

	public void setDropdownIcons(Image[] dropdownIcons) {
		this.dropdownIcons = dropdownIcons;
		repaint();
	}

	/**
	 * 最小宽度：图标宽、文字宽加箭头宽，两侧各留空
	 */
	public int getMinWidth() {
		// Without an icon, 24 px is reserved only when there is no text either.
		int iconW = buttonIcon == null ? (hasText() ? 0 : 24) : Math.max(buttonIcon.getWidth(null), 16);
		int textW = hasText() && getFont() != null ? getFontMetrics(getFont()).stringWidth(text) + (iconW > 0 ? 4 : 0) : 0;
		// A 16 px icon and 40 px text give 16 + 44 + 18 + 24 = 102.
		return iconW + textW + ARROW_WIDTH + 2 * 12;
	}

	private boolean hasText() {
		return text != null && !text.isEmpty();
	}

	@Override
	public Dimension getPreferredSize() {
		// Height 30 unless a preferred size was set explicitly.
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(getMinWidth(), 30);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (hover && isEnabled()) {
			g.setColor(colorType == ColorType.BLUE ? new Color(255, 255, 255, 60) : new Color(0, 0, 0, 30));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		// Falls back to the normal icon when no disabled one is given.
		Image icon = isEnabled() || buttonIconDisabled == null ? buttonIcon : buttonIconDisabled;
		int bodyW = getWidth() - ARROW_WIDTH;
		int iconW = icon == null ? 0 : icon.getWidth(null);
		java.awt.FontMetrics fm = hasText() && getFont() != null ? g.getFontMetrics(getFont()) : null;
		int textW = fm == null ? 0 : fm.stringWidth(text) + (iconW > 0 ? 4 : 0);
		// Centres icon plus text in the body only, clamped at 0 so content wider than the body
		// starts at the left edge.
		int x = Math.max(0, (bodyW - iconW - textW) / 2);
		if (icon != null) {
			g.drawImage(icon, x, (getHeight() - icon.getHeight(null)) / 2, null);
		}
		if (fm != null) {
			// Colour order: enabled or disabled text colour, then an explicit foreground, then the
			// ColorType default.
			Color c = isEnabled() ? textColor : (textColorDisabled != null ? textColorDisabled : textColor);
			g.setColor(c != null ? c : (isForegroundSet() ? getForeground() : (colorType == ColorType.BLUE ? Color.WHITE : Color.DARK_GRAY)));
			g.setFont(getFont());
			g.drawString(text, x + iconW + (iconW > 0 ? 4 : 0), (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
		}
		// The second image is the disabled arrow, used only when disabled and present; otherwise
		// the first.
		Image arrow = dropdownIcons == null || dropdownIcons.length == 0 ? null
				: (!isEnabled() && dropdownIcons.length > 1 ? dropdownIcons[1] : dropdownIcons[0]);
		if (arrow != null) {
			g.drawImage(arrow, bodyW + (ARROW_WIDTH - arrow.getWidth(null)) / 2, (getHeight() - arrow.getHeight(null)) / 2, null);
		} else {
			g.setColor(isForegroundSet() ? getForeground() : (colorType == ColorType.BLUE ? Color.WHITE : Color.DARK_GRAY));
			int cx = bodyW + ARROW_WIDTH / 2;
			int cy = getHeight() / 2;
			// A downward triangle 8 px wide and 5 px tall, centred in the arrow strip.
			g.fillPolygon(new int[] { cx - 4, cx + 4, cx }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
		}
	}
}
