package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * 弹出菜单：白底、细边框
 */
public class OPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public OPopupMenu() {
		super();
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		Color border = adapter.getGlobalColor("SOFT_BLUE");
		setBackground(adapter.getGlobalColor("WHITE"));
		setBorder(BorderFactory.createLineBorder(border == null ? Color.GRAY : border));
	}
}
