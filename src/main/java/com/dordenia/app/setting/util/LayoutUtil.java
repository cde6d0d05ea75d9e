/*
 * Layout helpers for setting pages. One is a single named separator line that is reused across
 * relayouts. The other is an alert dialog tied to the open settings window.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * 设置页的排版帮助：分隔线与提示框
 */
public class LayoutUtil {

	private static final String LINE_NAME = "LayoutUtil.line";

	/**
	 * 在页上(x, y)处放一条横线，右边留出与左边同样的空白。页每次重排都会调用，故同一页只放一条线。
	 */
	public static void addLine(JComponent page, int x, int y) {
		JSeparator line = null;
		// Finds the line added on an earlier call by its name; the cast relies on no other child
		// using LINE_NAME.
		for (Component c : page.getComponents()) {
			if (LINE_NAME.equals(c.getName())) {
				line = (JSeparator) c;
				break;
			}
		}
		if (line == null) {
			line = new JSeparator();
			line.setName(LINE_NAME);
			line.setForeground(UIAdapterUtil.getInstance().getGlobalColor("LIGHT_BLUE"));
			page.add(line);
		}
		// The width is the page width minus twice x, clamped at zero: a 600-wide page with x = 30
		// gets a 540-wide line that is 2 pixels high.
		line.setBounds(x, y, Math.max(0, page.getWidth() - x * 2), 2);
	}

	/**
	 * 在设置窗口上弹出只有确定按钮的提示框，并锁住设置窗口直到提示框关闭
	 *
	 * @param title 标题，为空时用"提示"
	 * @param msg 提示内容
	 * @param type 提示类型，可以为null（无图标）
	 */
	public static OAlertFrame alert(String title, String msg, OConfirmFrame.ConfirmType type) {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		if (title == null || title.isEmpty()) {
			title = adapter.getGlobalString("Global_Title_Alert");
		}
		SettingFrame frame = SettingCache.getSettingFrame();
		// With no open settings window, the dialog uses the settings frame class and lockFrame
		// receives null.
		OAlertFrame alert = new OAlertFrame(title, frame == null ? SettingConstants.FRAMECLASS_SETTING : frame.getFrameClass(), msg, type);
		alert.open();
		alert.lockFrame(frame);
		return alert;
	}
}
