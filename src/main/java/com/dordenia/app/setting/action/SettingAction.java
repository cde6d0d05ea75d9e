/*
 * Forwards an outside request to the open settings window so it selects a left menu item; when no
 * window is cached it only logs an error.
 */
package com.dordenia.app.setting.action;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.platform.util.log.OriLog;

/**
 * 设置应用对外的动作（注册表 appaction），桌面按 Object[] 参数反射调用
 */
public class SettingAction {

	/**
	 * 在打开着的设置窗口中选中左侧菜单项
	 *
	 * @param params params[0] 为含 "itemid" 的 HashMap
	 */
	public void selectLeftMenuItem(Object[] params) {
		SettingFrame frame = SettingCache.getSettingFrame();
		if (frame == null) {
			OriLog.getLogger(SettingAction.class).error("setting frame is not open");
			return;
		}
		// A null or empty argument array passes null on, leaving that case to the window.
		frame.selectLeftMenuItem(params == null || params.length == 0 ? null : params[0]);
	}
}
