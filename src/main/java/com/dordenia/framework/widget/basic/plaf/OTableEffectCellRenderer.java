/*
 * Cell renderer whose selected rows use selectedColor with white text; the color starts as the
 * global BRIGHT_BLUE and can be replaced. Other rows alternate white and a pale tint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 单元格：选中行用给定颜色、白字，其余行隔行浅色
 */
public class OTableEffectCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private Color selectedColor;

	public OTableEffectCellRenderer() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		selectedColor = adapter.getGlobalColor("BRIGHT_BLUE");
		setFont(adapter.getGlobalFont("BODY_FONT"));
	}

	public void setSelectedColor(Color selectedColor) {
		// Takes effect the next time a cell is rendered.
		this.selectedColor = selectedColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
		if (isSelected) {
			setBackground(selectedColor);
			setForeground(Color.WHITE);
		} else {
			// Striping follows the row index passed in: rows 0, 2 and 4 are white, and odd rows
			// are tinted.
			setBackground(row % 2 == 0 ? Color.WHITE : new Color(245, 248, 252));
			setForeground(table.getForeground());
		}
		return this;
	}
}
