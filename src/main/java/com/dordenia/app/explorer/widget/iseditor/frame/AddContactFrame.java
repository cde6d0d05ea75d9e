/*
 * Internal frame with an empty title, no icon, and no minimize or maximize, sized from the global
 * medium dialog dimensions.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 添加联系人窗口：工作区由调用方放入（AddContactDialog）
 */
public class AddContactFrame extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	public AddContactFrame() {
		// Uses the same frame class name as OISEditor.
		super("", "OISEditor", false, null);
		setFrameIconShowed(false);
		setIconifiable(false);
		setMaximizable(false);
		setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_MEDIUM_WIDTH"),
				UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT"));
	}
}
