/*
 * Wraps an OTable in a borderless scroll pane with a white viewport, so the area below the last
 * row is white too.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * 带滚动的表格
 */
public class OTablePane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	protected OTable table;

	public OTablePane() {
		table = new OTable();
		setViewportView(table);
		setBorder(BorderFactory.createEmptyBorder());
		getViewport().setBackground(Color.WHITE);
	}

	public OTable getTable() {
		return table;
	}

	/**
	 * 表格所在的滚动区（即本组件）
	 */
	public JScrollPane getScrollPane() {
		// Returns the pane itself, for callers that expect a separate accessor for the scroll
		// area.
		return this;
	}
}
