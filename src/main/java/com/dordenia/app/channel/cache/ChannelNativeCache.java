/*
 * Static registry for the single open channel frame, its desktop and its compose pane, plus the
 * callback that opens the mail-to-do dialog. ChannelIFrame fills the registry in its constructor
 * and sets it back to nulls on close. Every getter can therefore return null when no frame is
 * open, and callers check for that. The current account and folder are not stored here; they are
 * read live from the desktop's contact pane.
 */
package com.dordenia.app.channel.cache;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.view.channel.ChannelContactListPane;
import com.dordenia.app.channel.view.channel.ChannelDesktopPane;
import com.dordenia.app.channel.view.create.ChannelCreateMsgPane;

/**
 * 沟通界面各部分的登记处（一个沟通窗口）。
 */
public class ChannelNativeCache {

	private static ChannelIFrame channelIFrame;
	private static ChannelDesktopPane desktopPane;
	private static ChannelCreateMsgPane createMsgGlassPane;
	private static MailToDoOpener mailToDoOpener;

	/** 打开“转为待办”对话框的方式（对话框所在的类登记） */
	public interface MailToDoOpener {
		void open(ChannelMessage msg);
	}

	/**
	 * All three references are replaced together; passing nulls clears the registry.
	 */
	public static void register(ChannelIFrame frame, ChannelDesktopPane desktop, ChannelCreateMsgPane createPane) {
		channelIFrame = frame;
		desktopPane = desktop;
		createMsgGlassPane = createPane;
	}

	public static void setMailToDoOpener(MailToDoOpener opener) {
		mailToDoOpener = opener;
	}

	/** 打开“转为待办”对话框 */
	public static void showMailToDo(ChannelMessage msg) {
		// Does nothing until an opener has been set; ChannelIFrame sets it to
		// MailToDoDialog::showDialog.
		if (mailToDoOpener != null) {
			mailToDoOpener.open(msg);
		}
	}

	public static ChannelIFrame getChannelIFrame() {
		return channelIFrame;
	}

	public static ChannelDesktopPane getDesktopPane() {
		return desktopPane;
	}

	public static ChannelCreateMsgPane getCreateMsgGlassPane() {
		return createMsgGlassPane;
	}

	public static ChannelContactListPane getChannelContactListPane() {
		// Returns null when no desktop is registered. The account and folder getters below build
		// on this, so each of them also returns null in that case.
		return desktopPane == null ? null : desktopPane.getContactPane();
	}

	public static ChannelAccount getCurChannelAccount() {
		ChannelContactListPane p = getChannelContactListPane();
		return p == null ? null : p.getAccount();
	}

	public static String getCurChannelType() {
		ChannelContactListPane p = getChannelContactListPane();
		return p == null ? null : p.getChannelType();
	}
}
