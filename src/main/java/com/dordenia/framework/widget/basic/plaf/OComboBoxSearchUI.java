/*
 * Replaces the combo box's displayed value with the fixed SEARCH_TEXT label, drawn in the combo's
 * own font and foreground; everything else comes from OComboBoxUI.
 */
package com.dordenia.framework.widget.basic.plaf;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * 搜索时的地址框外观：显示“搜索结果”，不显示当前路径
 */
public class OComboBoxSearchUI extends OComboBoxUI {

	public static final String SEARCH_TEXT = "搜索结果";

	public static ComponentUI createUI(JComponent c) {
		return new OComboBoxSearchUI();
	}

	@Override
	public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
		g.setColor(comboBox.getForeground());
		g.setFont(comboBox.getFont());
		// Baseline that centers the glyphs vertically: with height 24, ascent 12 and descent 3 it
		// lands at bounds.y + 16.
		int y = bounds.y + (bounds.height + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
		g.drawString(SEARCH_TEXT, bounds.x + 4, y);
	}
}
