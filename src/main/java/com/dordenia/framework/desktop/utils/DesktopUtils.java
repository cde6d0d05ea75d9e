/*
 * Static helpers for the desktop: a check that no application frame is open, a pass-through to the
 * system update step, trimming of a period name to fit its taskbar button, and a service call that
 * starts the ability engine. Each helper works on its own, reading shared state only from the
 * global desktop frame or the button it is given.
 */
package com.dordenia.framework.desktop.utils;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.sysupd.execute.UpdExecute;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JInternalFrame;

import org.apache.log4j.Logger;

public class DesktopUtils {
	protected static Logger log = OriLog.getLogger(DesktopUtils.class);

	/**
	 * 判断当前是否可以改变折叠区段(桌面上没有打开的应用窗口时才可以)
	 */
	public static boolean checkCanChangeTimePeriod() {
		DordeniaBaseDesktopPane desktopPane = OBaseDesktopFrame.frame.getDesktopPane();
		JInternalFrame[] allFrames = desktopPane.getAllFrames();

		// Changing the period is allowed only while no application window is open on the desktop
		// pane; dialogs such as the time period dialog itself do not count.
		for (JInternalFrame frame : allFrames) {
			if (frame instanceof OAppFrame) {
				return false;
			}
		}
		return true;
	}

	public static void update(boolean neesExec) {
		UpdExecute updExecute = new UpdExecute();
		// A new UpdExecute is made on each call, and the flag is passed on and then logged.
		updExecute.execute(neesExec);

		log.info("executed update ："+neesExec);
	}

	/**
	 * 按条目显示长度裁剪
	 */
	public static String cutTimePeriodName(String tpName, OTaskbarButton tpBtn) {
		Font font = tpBtn.getModel().getTxtFont();
		// Widths are measured with the font held by the button model, so the trimming follows the
		// text font of that button.
		FontMetrics metrics = tpBtn.getGraphics().getFontMetrics(font);

		// 1.先算全称是否能放下,如果全称能放下,就直接用
		int needWidth = metrics.stringWidth(tpName) + metrics.stringWidth(" ≡");
		if (needWidth > tpBtn.getWidth()) {
			// 2.如果全称放不下,就逐个字符的截取,每次都判断总长度，
			// 字符长度+省略号和列表图标宽度+4个像素的空白
			int length = 0;
			int i = 0;
			for (i = 0; i < tpName.length(); i++) {
				int charlength = metrics.charWidth(tpName.charAt(i));
				length += charlength;
				// Stops at the first character whose running width plus the ellipsis marker and 4
				// pixels reaches the button width, and that character is dropped: with 10-pixel
				// characters, a 20-pixel marker and a 60-pixel button, the fourth character gives
				// 40+20+4 = 64 >= 60, so three characters are kept.
				if (length + metrics.stringWidth("... ≡") + 4 >= tpBtn.getWidth()) {
					break;
				}
			}

			tpName = tpName.substring(0,i) + "... ≡";
			return tpName;
		}
		tpName = tpName + " ≡";
		return tpName;
	}
	
	/**
	 * 启动算法引擎
	 */
	public static void startAbilityEngine() {
		try {
			JSONObject Info = new JSONObject();
			// Sends an empty JSON object; any exception is only logged, so callers get no sign of
			// failure.
			Service.execute("PIPSManagerService.startAbilityEngine", Info, true);

		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
}
