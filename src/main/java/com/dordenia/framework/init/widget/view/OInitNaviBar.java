/*
 * Paints a horizontal row of step titles from an `OInitNaviBarModel` and repaints on each model
 * change. Each title gets an equal-width slot. The selected slot is filled with a rounded
 * highlight and its text is drawn in white. The other titles are drawn in a pale colour.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.init.widget.model.OInitNaviBarModel;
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
 * 向导导航条：依次画出各步标题，当前步高亮，已过的步淡显
 */
public class OInitNaviBar extends JComponent implements ChangeListener {

	private static final long serialVersionUID = 1L;

	private OInitNaviBarModel model;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public OInitNaviBar() {
		setOpaque(false);
		setModel(new OInitNaviBarModel(new Object[0]));
	}

	public OInitNaviBarModel getModel() {
		return model;
	}

	/**
	 * Detaches from the old model first, so the old model's changes no longer repaint this bar.
	 */
	public void setModel(OInitNaviBarModel model) {
		if (this.model != null) {
			this.model.removeChangeListener(this);
		}
		this.model = model;
		model.addChangeListener(this);
		repaint();
	}

	public int getSelectIndex() {
		return model.getSelectIndex();
	}

	public void setSelectIndex(int index) throws Exception {
		model.setSelectIndex(index);
	}

	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (model.getNaviFont() != null) {
			g2d.setFont(model.getNaviFont());
		}
		FontMetrics fm = g2d.getFontMetrics();
		Object[] titles = model.getTitles();
		// An explicit item width takes precedence. Otherwise the width is shared, so a 600-pixel
		// bar with 3 titles gets 200 per slot, and an empty bar gets 0.
		int itemW = model.getBarItemWidth() > 0 ? model.getBarItemWidth() : (titles.length == 0 ? 0 : getWidth() / titles.length);
		Color highlight = adapter.getGlobalColor("BRIGHT_BLUE");
		Color white = adapter.getGlobalColor("WHITE");
		Color pale = adapter.getGlobalColor("SOFT_BLUE");
		for (int i = 0; i < titles.length; i++) {
			int x = i * itemW;
			String title = String.valueOf(titles[i]);
			if (i == model.getSelectIndex()) {
				// Each global colour has a fixed fallback in case the palette does not define it.
				g2d.setColor(highlight != null ? highlight : new Color(40, 150, 230));
				// The slot is drawn 4 pixels narrower than the step, which leaves a gap before the
				// next slot.
				g2d.fillRoundRect(x, 0, itemW - 4, getHeight() - 1, 8, 8);
				g2d.setColor(white != null ? white : Color.WHITE);
			} else {
				g2d.setColor(pale != null ? pale : Color.LIGHT_GRAY);
			}
			// Centres the text horizontally in the 4-pixel-narrowed slot, and vertically by
			// placing the baseline at half the leftover height plus the ascent.
			g2d.drawString(title, x + (itemW - 4 - fm.stringWidth(title)) / 2, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
		}
		g2d.dispose();
	}
}
