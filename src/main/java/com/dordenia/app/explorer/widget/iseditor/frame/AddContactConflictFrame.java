/*
 * Sets up a fixed-size dialog frame titled with the localized add-contact string, sized from two
 * global base sizes, with its icon, iconify and maximize turned off.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class AddContactConflictFrame extends ONormalFrame {
	
	public AddContactConflictFrame() {
		super("", "OISEditor", false, null);
		
		setTitle(UIAdapterUtil.getInstance().getLocalString("ISEditor_Add_Contact"));
		int width = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH");
		int height = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT");
		
		setFrameIconShowed(false);
		setIconifiable(false);
		setMaximizable(false);
		setSize(width, height);
	}
}
