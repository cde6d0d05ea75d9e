/*
 * Marks every received message of the current account as read through ChannelProcessor, then
 * refreshes the frame so the counts drop.
 */
package com.dordenia.app.channel.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.widget.basic.OToolBarButton;

/**
 * 标为已读：当前账号收到的邮件全部标为已读，然后刷新。
 */
public class ChannelMarkChangeCtlr implements ActionListener {

	private final OToolBarButton button;

	public ChannelMarkChangeCtlr(OToolBarButton button) {
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ChannelAccount account = ChannelNativeCache.getCurChannelAccount();
		// Nothing happens when no account is selected or the button is disabled.
		if (account == null || !button.isEnabled()) {
			return;
		}
		ChannelProcessor.markAllRead(account.getId());
		// The frame may already be unregistered, in which case the refresh is skipped.
		if (ChannelNativeCache.getChannelIFrame() != null) {
			ChannelNativeCache.getChannelIFrame().refresh();
		}
	}
}
