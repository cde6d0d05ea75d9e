/*
 * Holds the HTML text of the user experience program notice and shows it in an alert frame over an
 * optional owner.
 */
package com.dordenia.framework.sysmanager;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

/**
 * 用户体验改进计划的说明
 */
public class UserExpeProgramPane {

	/**
	 * The text is HTML, so the frame that shows it must have HTML support switched on, as
	 * showDialog does.
	 */
	public static final String DESCRIPTION = "<html>用户体验改进计划<br><br>"
			+ "加入后，系统会在您使用时记录软件的运行情况（如版本、操作系统、各功能的使用次数和出错信息），"
			+ "并定期发送给我们，用于改进产品。<br>"
			+ "不会收集您的姓名、信息片内容、邮件等个人信息。<br><br>"
			+ "您可以随时在“设置-常规”中加入或退出本计划。</html>";

	/**
	 * 在owner之上显示计划说明，关闭前锁定owner
	 */
	public static OAlertFrame showDialog(OBaseFrame owner) {
		OAlertFrame frame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
				owner == null ? "" : owner.getFrameClass(), DESCRIPTION);
		frame.setSupportHTML(true);
		frame.open();
		// With no owner the frame still opens, with an empty frame class, but no frame is locked.
		if (owner != null) {
			frame.lockFrame(owner);
		}
		return frame;
	}
}
