/*
 * Wraps a grid-less JTable in a scroll pane that fills the panel's centre. The panel and the
 * viewport are left non-opaque, and subclasses reach the table through the protected field.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * 带滚动条的单列表格面板，供信息列表类组件继承
 */
public class OIsTablePane extends JPanel {

	private static final long serialVersionUID = 1L;

	protected JTable table;
	private JScrollPane scrollPane;

	public OIsTablePane() {
		setLayout(new BorderLayout());
		setOpaque(false);
		table = new JTable();
		table.setShowGrid(false);
		// Stretches the table to the viewport's full height, so the empty area below the last row
		// still belongs to the table.
		table.setFillsViewportHeight(true);
		scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setOpaque(false);
		add(scrollPane, BorderLayout.CENTER);
	}

	public JTable getTable() {
		return table;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}
}
