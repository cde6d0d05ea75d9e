/*
 * A taskbar button that owns a one-line tip popup. The class never shows the popup itself; callers
 * get it through getPopMenu and show it, and clicking the tip hides it.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * 任务栏上的用户反馈按钮；进入桌面时弹出一次提示
 */
public class OTaskBarUserBack extends OTaskbarButton {

	private static final long serialVersionUID = 1L;

	private JPopupMenu popMenu;

	public OTaskBarUserBack() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		popMenu = new JPopupMenu();
		JLabel tip = new JLabel("有意见或建议？点这里告诉我们");
		tip.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		tip.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 8, 4, 8));
		// 点提示即关闭
		tip.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A label is not a menu item, so a click on it would not close the popup without
				// this call.
				popMenu.setVisible(false);
			}
		});
		popMenu.add(tip);
	}

	public JPopupMenu getPopMenu() {
		return popMenu;
	}
}
