/*
 * Configures a JTable for single-row selection with no grid lines, the global body font, and a row
 * height taken from the global size but never below 20 pixels.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * 表格：单行选择，不画网格线
 */
public class OTable extends JTable {

	private static final long serialVersionUID = 1L;

	public OTable() {
		super();
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setShowGrid(false);
		setFillsViewportHeight(true);
		setFont(adapter.getGlobalFont("BODY_FONT"));
		// For example, a global COMP_HEIGHT of 16 gives rows 20 pixels high, and 24 gives 24.
		setRowHeight(Math.max(adapter.getGlobalBaseSize("COMP_HEIGHT"), 20));
	}
}
