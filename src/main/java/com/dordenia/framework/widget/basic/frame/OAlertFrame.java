/*
 * A confirm frame that shows only the first button flag and uses the information icon when no type
 * is given.
 */
package com.dordenia.framework.widget.basic.frame;

/**
 * 提示对话框：只有确定按钮
 */
public class OAlertFrame extends OConfirmFrame {

	private static final long serialVersionUID = 1L;

	public OAlertFrame(String title, String frameClass, String msg) {
		this(title, frameClass, msg, ConfirmType.INFORMATION);
	}

	public OAlertFrame(String title, String frameClass, String msg, ConfirmType type) {
		// Only the first of the three button flags is true.
		super(title, frameClass, msg, type, new boolean[] { true, false, false });
	}
}
