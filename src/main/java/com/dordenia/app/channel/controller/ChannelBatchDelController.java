/*
 * Reads the current message, account and folder from ChannelNativeCache, deletes through
 * ChannelProcessor and then refreshes the frame. Unknown commands and missing selections return
 * before any delete or refresh.
 */
package com.dordenia.app.channel.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelClientConstants;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;

/**
 * 删除（FUNC_DEL）正在阅读的邮件，或删除（FUNC_DEL_ALL）当前账号当前文件夹的全部邮件：
 * 收件箱、草稿箱中的移到垃圾箱，垃圾箱中的彻底删除。
 */
public class ChannelBatchDelController implements ActionListener, ChannelClientConstants {

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a registered desktop there is no window to act on.
		if (ChannelNativeCache.getDesktopPane() == null) {
			return;
		}
		if ("FUNC_DEL".equals(e.getActionCommand())) {
			ChannelMessage msg = ChannelNativeCache.getDesktopPane().getCurrentMessage();
			if (msg == null) {
				return;
			}
			ChannelProcessor.delMessage(msg.getMessageID());
		} else if ("FUNC_DEL_ALL".equals(e.getActionCommand())) {
			ChannelAccount account = ChannelNativeCache.getCurChannelAccount();
			if (account == null) {
				return;
			}
			// The trash folder matches trashed messages only. Any other folder matches untrashed
			// messages, with the draft flag 1 for drafts and 0 otherwise. Example: for the inbox
			// the filter is {accountId, flags.DRAFT=0, flags.TRASHED=0}, so drafts and trash are
			// left alone.
			HashMap<String, Object> filters = new HashMap<String, Object>();
			filters.put("accountId", account.getId());
			String type = ChannelNativeCache.getCurChannelType();
			if (CHNL_MAIL_TYPE_TRASHED.equals(type)) {
				filters.put("flags.TRASHED", 1);
			} else {
				filters.put("flags.DRAFT", CHNL_MAIL_TYPE_DRAFT.equals(type) ? 1 : 0);
				filters.put("flags.TRASHED", 0);
			}
			ChannelProcessor.delBatchMgs(filters);
		} else {
			return;
		}
		// Reached only after one of the two deletes, so the counts and list reflect the removal.
		ChannelNativeCache.getChannelIFrame().refresh();
	}
}
