/*
 * A DefaultTableModel built from the given column names and row count whose cells all report not
 * editable, so a JTable using it starts no in-place editor.
 */
package com.dordenia.framework.widget.basic.model;

import javax.swing.table.DefaultTableModel;

/**
 * 只读的表格模型
 */
public class OTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public OTableModel(Object[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
