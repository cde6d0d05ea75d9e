/*
 * Desktop entry point for the feedback action: it opens the channel application and adds a compose
 * tab addressed to the FeedbackMail setting, with a localised subject.
 */
package com.dordenia.app.channel.action;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.SysConfig;
import com.dordenia.platform.util.log.OriLog;

/**
 * 沟通应用对外的动作（注册表 appaction），桌面按 Object[] 参数反射调用
 */
public class ChannelAction {

	/**
	 * 用户反馈：打开沟通窗口，写一封反馈邮件（收件人为设置 FeedbackMail）
	 */
	public void userFeedback(Object[] params) {
		OAppManager.getInstance().execApplication("OriChannel", null);
		// The compose pane is reachable only after a ChannelIFrame constructor has registered it.
		// If execApplication left it null, the action logs and stops without adding a tab.
		if (ChannelNativeCache.getCreateMsgGlassPane() == null) {
			OriLog.getLogger(ChannelAction.class).error("channel frame is not open");
			return;
		}
		ChannelNativeCache.getCreateMsgGlassPane().addTab(new ComplexMailMsgPanel(SysConfig.getParamter("FeedbackMail"),
				UIAdapterUtil.getInstance().getLocalString("Channel_Feedback_Subject")));
	}
}
