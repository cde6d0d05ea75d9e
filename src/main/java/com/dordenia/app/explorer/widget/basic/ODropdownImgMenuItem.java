/*
 * A menu item tied to one recipient block, whose model carries the channel type, so a handler can
 * read both block and channel from the item.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.framework.widget.basic.model.ODropdownMenuItemModel;
import com.dordenia.sysplat.common.data.ChannelType;

import javax.swing.JMenuItem;

/**
 * 收件人块的渠道菜单项（邮件、即时通讯、微博），记着所属的块
 */
public class ODropdownImgMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private final OInnerBlock innerObj;

	public ODropdownImgMenuItem(OInnerBlock innerObj, ChannelType type) {
		this.innerObj = innerObj;
		// EMAIL and IM get their own labels; any other type, null included, gets the weibo label.
		String text = type == ChannelType.EMAIL ? "邮件" : type == ChannelType.IM ? "即时通讯" : "微博";
		ODropdownMenuItemModel model = new ODropdownMenuItemModel(text, ODropdownMenuItemModel.MENUTYPE.NORMENUITEM);
		model.setChnltype(type);
		setModel(model);
		setText(text);
		setFont(model.getFont());
	}

	@Override
	public ODropdownMenuItemModel getModel() {
		// Relies on the model set in the constructor; replacing it with another model type makes
		// this cast fail.
		return (ODropdownMenuItemModel) super.getModel();
	}

	public OInnerBlock getInnerObj() {
		return innerObj;
	}
}
