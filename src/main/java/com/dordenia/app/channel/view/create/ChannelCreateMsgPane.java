package com.dordenia.app.channel.view.create;

import java.awt.Component;

import javax.swing.JTabbedPane;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 写邮件的页签区：每个新邮件一个页签。
 */
public class ChannelCreateMsgPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/** 加一个写邮件页签并选中它 */
	public void addTab(Component comp) {
		addTab(UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg"), comp);
		setSelectedComponent(comp);
		setVisible(true);
	}
}
