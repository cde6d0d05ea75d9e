/*
 * Shows child path items as a vertical list of fixed-height rows, sized to fit the longest name,
 * with the hovered row highlighted. getObj maps a mouse y to a row, updateObjects sets each item's
 * rollover flag, and paintComponent draws with the model's font and colours.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorPaneModel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * 路径选择器的下拉面板：自上而下列出下一级的路径项，鼠标移过的一项高亮
 */
public class OPathSelectorPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final OPathSelectorPaneModel model = new OPathSelectorPaneModel();

	public OPathSelectorPane() {
		super(null);
		setOpaque(true);
		setBackground(java.awt.Color.WHITE);
	}

	public OPathSelectorPaneModel getModel() {
		return model;
	}

	/**
	 * @return 鼠标所在的项；不在任何项上时为null
	 */
	public OInnerObject getObj(MouseEvent e) {
		int i = e.getY() / model.getItemHeight();
		// Negative y is checked separately because integer division rounds small negative values
		// to row 0.
		if (e.getY() < 0 || i >= model.getNodes().size()) {
			return null;
		}
		return model.getNodes().get(i);
	}

	/**
	 * 只让obj高亮；obj为null时都不高亮
	 */
	public void updateObjects(OInnerObject obj) {
		for (OInnerObject o : model.getNodes()) {
			o.setRollover(o == obj);
		}
	}

	/**
	 * 按项数与最长的名称定大小
	 */
	public void updateSize() {
		FontMetrics fm = getFontMetrics(model.getFont() != null ? model.getFont() : getFont());
		// 120 pixels is the minimum width; each name needs its text width plus margin_x on both
		// sides.
		int w = 120;
		for (OInnerObject o : model.getNodes()) {
			w = Math.max(w, fm.stringWidth(o.getName() == null ? "" : o.getName()) + 2 * model.getMargin_x());
		}
		// Height is the row count times the item height, with at least one row so an empty list
		// still has height.
		Dimension d = new Dimension(w, Math.max(1, model.getNodes().size()) * model.getItemHeight());
		setPreferredSize(d);
		// The size is set directly as well as preferred, so the panel has its size before any
		// layout pass.
		setSize(d);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (model.getFont() != null) {
			g.setFont(model.getFont());
		}
		FontMetrics fm = g.getFontMetrics();
		int h = model.getItemHeight();
		for (int i = 0; i < model.getNodes().size(); i++) {
			OInnerObject o = model.getNodes().get(i);
			if (o.isRollover()) {
				g.setColor(model.getRolloverColor());
				g.fillRect(0, i * h, getWidth(), h);
			}
			g.setColor(model.getTextColor());
			g.drawString(o.getName() == null ? "" : o.getName(), model.getMargin_x(), i * h + (h - fm.getHeight()) / 2 + fm.getAscent());
		}
	}
}
