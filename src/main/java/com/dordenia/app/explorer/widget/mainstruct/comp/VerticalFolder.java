/*
 * Clickable strip that toggles a flag held in VerticalFolderModel. It repaints a small triangle
 * pointing down or up and notifies VerticalFolderListeners with the new value. The flag starts
 * false, so the first click sets it to true.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * 上下折叠条：点击在收起与展开之间切换，并通知监听者
 */
public class VerticalFolder extends JComponent {

	private static final long serialVersionUID = 1L;

	private VerticalFolderModel model = new VerticalFolderModel();
	private List<VerticalFolderListener> listeners = new ArrayList<VerticalFolderListener>();

	public VerticalFolder() {
		setCursor(MainContConstants.HAND_CURSOR);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The model flips before the repaint and the notification, so both see the new
				// value.
				model.setIsUp(!model.isUp());
				repaint();
				VerticalFolderEvent event = new VerticalFolderEvent(VerticalFolder.this, model.isUp());
				// Listeners get a copy of the list, so they may unregister themselves while
				// handling the event.
				for (VerticalFolderListener listener : new ArrayList<VerticalFolderListener>(listeners)) {
					listener.verticalFolded(event);
				}
			}
		});
	}

	public VerticalFolderModel getModel() {
		return model;
	}

	public void addVerticalFolderListener(VerticalFolderListener listener) {
		listeners.add(listener);
	}

	public void removeVerticalFolderListener(VerticalFolderListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		// Drawing on a copy keeps the antialiasing hint and the color out of the caller's
		// Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.GRAY);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		// 收起时箭头朝下（点击展开），展开时朝上
		if (model.isUp()) {
			// For a 20x10 component, cx=10 and cy=5, which gives the points (5,3), (15,3) and
			// (10,8): a base 10 pixels wide with the apex 5 pixels below it.
			g2.fillPolygon(new int[] { cx - 5, cx + 5, cx }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
		} else {
			g2.fillPolygon(new int[] { cx - 5, cx + 5, cx }, new int[] { cy + 3, cy + 3, cy - 2 }, 3);
		}
		g2.dispose();
	}

	/**
	 * 折叠条状态
	 */
	public static class VerticalFolderModel {

		private boolean up;

		public boolean isUp() {
			return up;
		}

		/**
		 * Setting the flag directly neither repaints nor notifies; only a click does both.
		 */
		public void setIsUp(boolean up) {
			this.up = up;
		}
	}
}
