/*
 * Opens dialogs inside the channel window and locks the owning frame through lockFrame, either the
 * dialog's owner or a parent dialog.
 */
package com.dordenia.app.channel.util;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

/**
 * 在沟通窗口中打开对话框。
 */
public class ChannelUtil {

	/** 打开对话框并锁住其所属窗口（沟通窗口），直到对话框关闭 */
	public static void showDialogInApp(ONormalFrame dialog) {
		dialog.open();
		// The owner is read after open, and a dialog without one opens unlocked.
		OBaseFrame owner = dialog.getFrameOwner();
		if (owner != null) {
			dialog.lockFrame(owner);
		}
	}

	/** 在对话框上打开提示框，并锁住对话框直到提示框关闭 */
	public static void showDialogInDialog(ONormalFrame parent, OAlertFrame alert) {
		// The alert gets its owner before it is opened, and then locks the parent dialog.
		alert.setFrameOwner(parent);
		alert.open();
		alert.lockFrame(parent);
	}
}
