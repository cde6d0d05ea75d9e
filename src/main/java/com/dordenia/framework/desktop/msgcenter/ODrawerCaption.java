/*
 * Draws the caption strip for one message group: a light fill, a triangle that points down when
 * expanded or right when collapsed, and the text after it. The nested CaptionModel fires a change
 * on every set of text or expanded state. The caption listens to its own model and repaints, so
 * callers change it only through getModel().
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 消息分组的标题条（如"今日(3)"），左端的三角表示展开或收起
 */
public class ODrawerCaption extends JComponent implements ChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * 标题条的数据：文字与是否展开
	 */
	public static class CaptionModel extends DordeniaBasePanelModel {

		private String text = "";

		private boolean expanded = true;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
			fireStateChanged();
		}

		public boolean isExpanded() {
			return expanded;
		}

		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
			fireStateChanged();
		}
	}

	private CaptionModel model = new CaptionModel();

	public ODrawerCaption(String text) {
		// The text is set before the listener is attached, so this first change does not trigger a
		// repaint.
		model.setText(text);
		model.addChangeListener(this);
		setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_BOLD_FONT"));
	}

	public CaptionModel getModel() {
		return model;
	}

	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(new Color(235, 240, 248));
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setColor(Color.DARK_GRAY);
		int h = getHeight();
		// All geometry scales with height. For h = 30, s = 10: the down triangle spans x 10 to 20
		// at y 15 with its tip at (15, 20), and the text starts at x 30.
		int s = h / 3;
		if (model.isExpanded()) {
			g2d.fillPolygon(new int[] { s, 2 * s, 3 * s / 2 }, new int[] { s + s / 2, s + s / 2, 2 * s }, 3);
		} else {
			g2d.fillPolygon(new int[] { s + s / 4, s + s / 4, 2 * s }, new int[] { s, 2 * s, 3 * s / 2 }, 3);
		}
		if (getFont() != null) {
			g2d.setFont(getFont());
		}
		FontMetrics fm = g2d.getFontMetrics();
		// The baseline centres the text box vertically: (h minus font height) / 2 gives the box
		// top, plus the ascent gives the baseline.
		g2d.drawString(model.getText(), 3 * s, (h - fm.getHeight()) / 2 + fm.getAscent());
		g2d.dispose();
	}
}
