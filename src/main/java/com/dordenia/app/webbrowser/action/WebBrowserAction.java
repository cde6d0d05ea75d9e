/*
 * Sends an external visitPage request to the first open WebBrowserFrame found by frame class. When
 * none is open it only logs an error and opens no window.
 */
package com.dordenia.app.webbrowser.action;

import com.dordenia.app.webbrowser.WebBrowserFrame;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.platform.util.log.OriLog;

/**
 * 浏览器应用对外的动作（注册表 appaction），桌面按 Object[] 参数反射调用
 */
public class WebBrowserAction {

	/**
	 * 在打开着的浏览器窗口中打开网页
	 *
	 * @param params params[0] 为网址
	 */
	public void visitPage(Object[] params) {
		// A missing address is ignored.
		if (params == null || params.length == 0 || params[0] == null) {
			return;
		}
		for (OBaseFrame frame : FrameManager.getInstance().queryFrameByClass(WebBrowserFrame.FRAMECLASS)) {
			// Only the first matching frame gets the page.
			if (frame instanceof WebBrowserFrame) {
				((WebBrowserFrame) frame).visitPage(params[0].toString());
				return;
			}
		}
		OriLog.getLogger(WebBrowserAction.class).error("web browser is not open");
	}
}
