/*
 * Skins a Swing combo box so that its arrow button and the text of its displayed value take colors
 * from an OComboBoxVizModel. The arrow button's paint code and the renderer both call vizModel on
 * every paint, so a change to the model shows on the next repaint without reinstalling the UI.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.model.OComboBoxVizModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * OComboBox的外观：箭头按钮与文字用OComboBoxVizModel的颜色
 */
public class OComboBoxUI extends BasicComboBoxUI {

	public static ComponentUI createUI(JComponent c) {
		return new OComboBoxUI();
	}

	/**
	 * Falls back to a freshly built default model when the combo is not an OComboBox, so painting
	 * always has a model to read.
	 */
	protected OComboBoxVizModel vizModel() {
		return comboBox instanceof OComboBox ? ((OComboBox) comboBox).getVizModel() : new OComboBoxVizModel();
	}

	@Override
	protected JButton createArrowButton() {
		JButton button = new JButton() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				// Paints on a copy of the Graphics so the antialiasing hint and colors don't leak
				// to the caller; the copy is disposed at the end.
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				OComboBoxVizModel viz = vizModel();
				g2d.setColor(viz.getBtnColor());
				g2d.fillRect(0, 0, getWidth(), getHeight());
				// Triangle half-width, at least 4: a 20 by 20 button gives s = 5, so the points
				// are (cx-5, cy-2), (cx+5, cy-2) and (cx, cy+2), a downward arrow.
				int s = Math.max(4, Math.min(getWidth(), getHeight()) / 4);
				int cx = getWidth() / 2;
				int cy = getHeight() / 2;
				g2d.setColor(viz.getArrowColor());
				g2d.fill(new Polygon(new int[] { cx - s, cx + s, cx }, new int[] { cy - s / 2, cy - s / 2, cy + s / 2 }, 3));
				g2d.dispose();
			}
		};
		button.setBorder(null);
		button.setFocusable(false);
		return button;
	}

	@Override
	protected ListCellRenderer<Object> createRenderer() {
		return new BasicComboBoxRenderer.UIResource() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// A negative index is the value shown in the closed combo, not a popup row; only
				// that value, when not selected, takes the model's text color, and a null color
				// keeps the default.
				if (index < 0 && !isSelected) {
					Color txt = vizModel().getTxtColor();
					if (txt != null) {
						c.setForeground(txt);
					}
				}
				return c;
			}
		};
	}
}
