/*
 * A hidden, translucent overlay covering the screen above the taskbar, with a three-button menu
 * fixed to its bottom-left corner. Showing it is left to callers through `setVisible(true)`. A
 * press on the overlay hides it again. A button press hides the overlay, then runs the action
 * registered in this component's `ActionMap` under the button's command. The setting command also
 * opens the settings application.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 开始菜单：盖住任务栏以上的整个桌面，左下角是菜单（锁定、设置、退出），点菜单外关闭
 */
public class OShortcutMenuGlassPane extends JComponent implements ActionListener {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private JPanel menuPane;

	private OButtonEx btnLock;

	private OButtonEx btnSetting;

	private OButtonEx btnExit;

	public OShortcutMenuGlassPane() {
		setLayout(null);
		setOpaque(false);
		int taskBarHeight = adapter.getGlobalBaseSize("TASKBAR_HEIGHT");
		// Bounds are set here, before the menu is laid out, because the menu's y position is
		// computed from `getHeight()`.
		setBounds(0, 0, adapter.screenWidth, adapter.screenHeight - taskBarHeight);

		menuPane = new JPanel(null);
		menuPane.setBackground(adapter.getGlobalColor("SOFT_BLUE5"));
		menuPane.setBorder(javax.swing.BorderFactory.createLineBorder(adapter.getGlobalColor("DARK_BLUE")));
		btnLock = createItem("锁定", "lock");
		btnSetting = createItem("设置", "setting");
		btnExit = createItem("退出", "exitDordenia");

		int space = adapter.getGlobalBaseSize("SPACING");
		// All three buttons share the width measured for the "设置" label plus eight spacings.
		int btnW = adapter.getButtonW("FUNCTION", btnSetting.getFont(), "设置") + 8 * space;
		int btnH = adapter.getButtonH("FUNCTION");
		OButtonEx[] items = { btnLock, btnSetting, btnExit };
		// Stacks the buttons with 2 spacings around each. For example, with space 4 and button
		// height 24, y starts at 8 and grows by 32 per button to 104, which becomes the menu
		// height.
		int y = 2 * space;
		for (OButtonEx item : items) {
			item.setBounds(2 * space, y, btnW, btnH);
			menuPane.add(item);
			y += btnH + 2 * space;
		}
		int menuW = btnW + 4 * space;
		// Pins the menu to the bottom-left, so its lower edge touches the top of the taskbar.
		menuPane.setBounds(0, getHeight() - y, menuW, y);
		add(menuPane);

		// 点菜单以外的地方关闭菜单
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				setVisible(false);
			}
		});
		// Starts hidden.
		setVisible(false);
	}

	private OButtonEx createItem(String text, String command) {
		OButtonEx item = new OButtonEx(text, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		item.setActionCommand(command);
		item.addActionListener(this);
		return item;
	}

	/**
	 * 菜单项执行桌面动作表中同名的动作；"设置"还打开设置应用
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// The overlay is hidden before the action runs, so an action that shows a new window or
		// dialog is not covered by it.
		setVisible(false);
		// Commands are looked up by name ("lock", "setting", "exitDordenia"). A command with no
		// registered action does nothing here.
		Action action = getActionMap().get(command);
		if (action != null) {
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
		}
		if ("setting".equals(command)) {
			com.dordenia.framework.desktop.appmanager.OAppManager.getInstance().execApplication("OriSetting", null);
		}
	}

	public OButtonEx getBtnLock() {
		return btnLock;
	}

	public OButtonEx getBtnSetting() {
		return btnSetting;
	}

	public OButtonEx getBtnExit() {
		return btnExit;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Fills the whole overlay with black at alpha 30 to dim the desktop slightly. No
		// superclass painting is needed because the component is not opaque.
		g.setColor(new Color(0, 0, 0, 30));
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
