/*
 * Translucent overlay that paints a white veil and, when the model has tips, one centered line of
 * text; setting tips through the inner WaitingModel repaints the pane.
 */
package com.dordenia.app.explorer.percept.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * 资源管理器窗口的等待遮罩：半透明底上居中一行提示，显示时挡住鼠标操作
 */
public class WaitingPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private WaitingModel model = new WaitingModel();

	public WaitingPane() {
		setOpaque(false);
		// An empty mouse listener is enough for Swing to deliver mouse events over this area to
		// the pane instead of to the components beneath it.
		addMouseListener(new MouseAdapter() {
		});
	}

	public WaitingModel getModel() {
		return model;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(new Color(255, 255, 255, 160));
		g.fillRect(0, 0, getWidth(), getHeight());
		String tips = model.getTips();
		if (tips != null) {
			g.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
			g.setColor(Color.DARK_GRAY);
			int w = g.getFontMetrics().stringWidth(tips);
			// Centered horizontally by measured width; the baseline sits at half height, so the
			// text lies slightly above the middle.
			g.drawString(tips, (getWidth() - w) / 2, getHeight() / 2);
		}
	}

	public class WaitingModel {

		private String tips;

		public String getTips() {
			return tips;
		}

		public void setTips(String tips) {
			this.tips = tips;
			repaint();
		}
	}
}
