/*
 * A popup menu with a white background and a themed line border, whose painting follows its
 * OPopupMenuModel.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OPopupMenuModel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * 弹出菜单：白底、细边框
 */
public class OPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	private OPopupMenuModel model = new OPopupMenuModel();

	public OPopupMenu() {
		super();
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		Color border = adapter.getGlobalColor("SOFT_BLUE");
		setBackground(adapter.getGlobalColor("WHITE"));
		// Falls back to gray when the theme has no border colour.
		setBorder(BorderFactory.createLineBorder(border == null ? Color.GRAY : border));
	}

	public OPopupMenuModel getModel() {
		return model;
	}

	/**
	 * 模型有背景图时画背景图，有背景色时铺背景色，否则按默认外观
	 */
	@Override
	protected void paintComponent(Graphics g) {
		// The background image takes priority over the background colour and is stretched to the
		// full menu size.
		if (model.getBgImg() != null) {
			g.drawImage(model.getBgImg(), 0, 0, getWidth(), getHeight(), null);
		} else if (model.getBackgroundColor() != null) {
			g.setColor(model.getBackgroundColor());
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			super.paintComponent(g);
		}
	}
}
