/*
 * Icon cell: a small icon beside a one-line title, built like the detail simple renderer.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

/**
 * 小图标视图（10）的格子：小图标与标题
 */
public class IsIconTablelCellRenderer extends IsSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public IsIconTablelCellRenderer() {
		super(false, true);

	}
}
