/*
 * A popup that never takes focus and whose insets come only from its border.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import java.awt.Insets;

import javax.swing.JPopupMenu;

/**
 * 路径选择器的弹出层：不留内边距，放下拉面板或历史面板
 */
public class OPathPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public OPathPopupMenu() {
		super();
		// Keeps the popup from taking keyboard focus away from the selector when it opens.
		setFocusable(false);
	}

	@Override
	public Insets getInsets() {
		// Zero insets when there is no border, so the content sits flush with the popup's edges.
		return getBorder() == null ? new Insets(0, 0, 0, 0) : getBorder().getBorderInsets(this);
	}
}
