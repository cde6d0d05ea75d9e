/*
 * Popup menu fixed to a white background and a one-pixel light grey line border instead of the
 * look-and-feel defaults.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * 下拉框的弹出菜单：白底、灰细边框，菜单项紧贴排列
 */
public class ODropdownPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public ODropdownPopupMenu() {
		super();
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(new Color(0xcc, 0xcc, 0xcc)));
	}
}
