/*
 * Renders ordinary table cells with the global body font, 6 pixel side padding, a tooltip showing
 * the full value and a light blue background on selected rows.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 普通表格单元格：正文字体、左右留白，选中行浅蓝底
 */
public class OTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public OTableCellRenderer() {
		setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passes false for hasFocus so no focus border is set, then replaces the border with plain
		// padding.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
		// A null value clears the tooltip.
		setToolTipText(value == null ? null : value.toString());
		if (isSelected) {
			setBackground(new Color(0xd8, 0xea, 0xf8));
			setForeground(table.getForeground());
		} else {
			setBackground(Color.WHITE);
			setForeground(table.getForeground());
		}
		return this;
	}
}
