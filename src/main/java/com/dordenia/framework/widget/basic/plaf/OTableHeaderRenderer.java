/*
 * Renders header cells as left-aligned, opaque labels whose colors, bold font and padding are all
 * fixed once in the constructor. Each call only updates the text, so selection and focus never
 * change a header's look.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 表头：浅蓝底、粗体字
 */
public class OTableHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public OTableHeaderRenderer() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		setOpaque(true);
		setHorizontalAlignment(JLabel.LEFT);
		setBackground(adapter.getGlobalColor("SOFT_BLUE5"));
		setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
		setFont(adapter.getGlobalFont("BODY_FONT_BOLD"));
		setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// A null header value shows as an empty label.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
