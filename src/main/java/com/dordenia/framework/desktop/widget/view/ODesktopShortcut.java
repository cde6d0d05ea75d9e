/*
 * Custom-painted desktop icon. Mouse events drive the model's hover and press flags, and each flag
 * change fires a model change that `stateChanged` turns into a repaint. On each paint the
 * component picks the image that matches the current state, draws it with a label below, and turns
 * a press-then-release inside the bounds into a click event for registered listeners. The element,
 * and with it what is drawn, comes only from the model set through `getModel().setElement`.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.desktop.widget.model.ODesktopShortcutModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 桌面快捷方式：按状态画常态、移过、按下的图片与文字，点击时通知监听者
 */
public class ODesktopShortcut extends JComponent implements ChangeListener {

	private static final long serialVersionUID = 1L;

	private ODesktopShortcutModel model = new ODesktopShortcutModel();

	/**
	 * Holds this component's own shortcut listeners, kept apart from `JComponent`'s inherited
	 * listener list.
	 */
	private EventListenerList listenerList = new EventListenerList();

	public ODesktopShortcut() {
		setOpaque(false);
		// This subscription is what makes hover and press changes visible. Without it the icon
		// would never repaint on mouse movement.
		model.addChangeListener(this);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				model.setHover(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				model.setHover(false);
				// Leaving the icon clears the press, so a press that is dragged out and released
				// elsewhere is not counted as a click.
				model.setPress(false);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				model.setPress(true);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// A click needs a press that was not cancelled, a release inside the bounds and no
				// right button (`isMetaDown` is true for the right button). The flag is read
				// before `setPress(false)` clears it.
				boolean clicked = model.isPress() && contains(e.getPoint()) && !e.isMetaDown();
				model.setPress(false);
				if (clicked) {
					fireClicked();
				}
			}
		});
	}

	public ODesktopShortcutModel getModel() {
		return model;
	}

	public void addShortListener(ODesktopShortcutListener l) {
		listenerList.add(ODesktopShortcutListener.class, l);
	}

	public void removeShortListener(ODesktopShortcutListener l) {
		listenerList.remove(ODesktopShortcutListener.class, l);
	}

	protected void fireClicked() {
		ShortcutEle ele = model.getElement();
		ODesktopShortcutEvent e = new ODesktopShortcutEvent(this, ele == null ? null : ele.getObj());
		for (ODesktopShortcutListener l : listenerList.getListeners(ODesktopShortcutListener.class)) {
			l.clickODesktopShortcut(e);
		}
	}

	public void stateChanged(ChangeEvent e) {
		ShortcutEle ele = model.getElement();
		// Without `haveTip`, the tooltip is left as it was, not cleared.
		if (ele != null && model.isHaveTip()) {
			setToolTipText(ele.getTip());
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		ShortcutEle ele = model.getElement();
		if (ele == null) {
			return;
		}
		// A copy of the graphics is used, so the rendering hints and font set here do not leak to
		// other painting. It is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Image img = ele.getNormalImage();
		// Pressed wins over hover. Each state falls back to the normal image when its own image is
		// missing.
		if (model.isPress() && ele.getClickImage() != null) {
			img = ele.getClickImage();
		} else if (model.isHover() && ele.getHoverImage() != null) {
			img = ele.getHoverImage();
		}
		int textH = 0;
		if (ele.getText() != null) {
			g2d.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
			textH = g2d.getFontMetrics().getHeight();
		}
		Rectangle r = ele.getRect();
		if (r == null) {
			// Fits a square above the text. For example, with width 80, height 100 and text height
			// 16, the size is min(80, 84) = 80 at x = 0. A negative result is clamped to 0.
			int size = Math.max(0, Math.min(getWidth(), getHeight() - textH));
			r = new Rectangle((getWidth() - size) / 2, 0, size, size);
		}
		if (img != null) {
			g2d.drawImage(img, r.x, r.y, r.width, r.height, null);
		}
		if (ele.getText() != null) {
			FontMetrics fm = g2d.getFontMetrics();
			g2d.setColor(model.isHover() ? new Color(255, 255, 255) : new Color(240, 240, 240));
			int tx = (getWidth() - fm.stringWidth(ele.getText())) / 2;
			// The baseline sits just under the image but is clamped so the text stays inside the
			// component. For example, with the image ending at 80, height 100 and text height 16,
			// the text starts at 80 and the baseline is 80 + ascent.
			int ty = Math.min(r.y + r.height, getHeight() - textH) + fm.getAscent();
			g2d.drawString(ele.getText(), tx, ty);
		}
		g2d.dispose();
	}
}
