/*
 * Two-page guide introducing the desktop area and the taskbar; paging and completion come from
 * BaseGuidePage.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.view.BaseGuidePage;

/**
 * 桌面的新手指引页
 */
public class DesktopGuidePage extends BaseGuidePage {

	private static final long serialVersionUID = 1L;

	public DesktopGuidePage() {
		super(new String[][] {
				{ "桌面", "桌面中部是各类信息的快捷方式，点击即可打开对应的应用。" },
				{ "任务栏", "任务栏左侧是开始菜单、返回桌面和已打开的窗口，右侧是用户反馈、通知、输入法、键盘、时间和最小化。" } });
	}
}
