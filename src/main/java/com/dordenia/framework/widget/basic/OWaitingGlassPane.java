/*
 * Covers an owner component with a translucent white layer on its window's layered pane, blocking
 * mouse input and showing a centered line of text. Showing computes the owner's area, adds the
 * layer at the drag layer if needed, and sizes it. Hiding removes the layer and repaints the area
 * it uncovered. Calls made off the event dispatch thread are re-posted onto it. With a null owner,
 * or an owner that is not yet inside a root pane, showing does nothing.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * 等待遮罩：显示时盖住所属组件的区域（在其窗口的层面板上），挡住鼠标操作并居中显示一行提示；
 * 隐藏时移除自己。所属组件为空或尚未放进窗口时不显示。
 */
public class OWaitingGlassPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private Component owner;

	private String text = "请稍候……";

	public OWaitingGlassPane(Component owner) {
		this.owner = owner;
		setOpaque(false);
		setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		// These empty mouse and motion listeners make Swing deliver mouse events to the layer, so
		// components underneath do not get them while it is shown.
		addMouseListener(new MouseAdapter() {
		});
		addMouseMotionListener(new MouseAdapter() {
		});
		// Calls the base setVisible directly so the overridden version, which would try to attach
		// to a window, does not run during construction.
		super.setVisible(false);
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public String getText() {
		return text;
	}

	@Override
	public void setVisible(boolean visible) {
		// Any thread may call this; off the event dispatch thread the same call is queued there
		// and this one returns at once, so visibility changes later.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setVisible(visible));
			return;
		}
		if (visible) {
			JLayeredPane layered = getLayeredPane();
			if (layered == null) {
				return;
			}
			// A root container such as a window is covered over the whole layered pane. Any other
			// owner has its bounds converted from its parent's coordinates into the layered pane's
			// coordinates, so the layer sits exactly over it.
			Rectangle r = owner instanceof RootPaneContainer ? new Rectangle(0, 0, layered.getWidth(), layered.getHeight())
					: SwingUtilities.convertRectangle(owner.getParent(), owner.getBounds(), layered);
			// Showing it again while it is already attached only updates the bounds; it is not
			// added a second time.
			if (getParent() != layered) {
				layered.add(this, JLayeredPane.DRAG_LAYER);
			}
			setBounds(r);
			super.setVisible(true);
			repaint();
		} else {
			super.setVisible(false);
			java.awt.Container parent = getParent();
			if (parent != null) {
				parent.remove(this);
				// The bounds are still those of the removed layer, so only the uncovered area is
				// repainted.
				parent.repaint(getX(), getY(), getWidth(), getHeight());
			}
		}
	}

	private JLayeredPane getLayeredPane() {
		if (owner instanceof RootPaneContainer) {
			return ((RootPaneContainer) owner).getLayeredPane();
		}
		// A null owner, or one without a parent, has no window yet; null here makes
		// setVisible(true) a no-op.
		if (owner == null || owner.getParent() == null) {
			return null;
		}
		JRootPane root = SwingUtilities.getRootPane(owner);
		return root == null ? null : root.getLayeredPane();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(new Color(255, 255, 255, 180));
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (text != null) {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setFont(getFont());
			FontMetrics fm = g2.getFontMetrics();
			g2.setColor(new Color(60, 60, 60));
			// The text is centered both ways. For example, width 200 and text width 80 give x =
			// 60.
			g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
		}
		g2.dispose();
	}
}
