/*
 * Provides a table header over the given column model whose columns the user cannot drag to new
 * positions or resize.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * 关联信息表格的表头（不显示、不可拖动）
 */
public class OIsConnectTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	public OIsConnectTableHeader(TableColumnModel model) {
		super(model);
		setReorderingAllowed(false);
		setResizingAllowed(false);
	}
}
