/*
 * Keeps the current folder name and drives the folder drop-down. selectType updates the button and
 * notifies the listeners. As an account listener, it resets the folder to the inbox on an account
 * switch, and does so only when the folder differs, so a switch made while in the inbox fires no
 * folder event.
 */
package com.dordenia.app.channel.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.dordenia.app.channel.constant.ChannelClientConstants;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.framework.widget.basic.ODropDownButton;

/**
 * 文件夹切换（收件箱、草稿箱、垃圾箱）；换账号时回到收件箱。
 */
public class ChannelTypeChangeCtlr implements ActionListener, ChnlAccChangeListener, ChannelClientConstants {

	private final ODropDownButton button;

	private final List<ChnlTypeChangeListener> listeners = new ArrayList<ChnlTypeChangeListener>();

	/**
	 * Starts as the inbox name. The button text is set only by the first selectType, so until then
	 * it shows whatever the button was created with.
	 */
	private String channelType = CHNL_MAIL_TYPE_DEFAULT;

	private JPopupMenu popup;

	public ChannelTypeChangeCtlr(ODropDownButton button) {
		this.button = button;
	}

	public void addChnlTypeChangeListener(ChnlTypeChangeListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * 选中文件夹：按钮显示它，各监听者改为此文件夹
	 */
	public void selectType(String type) {
		channelType = type;
		button.setText(type);
		button.setToolTipText(type);
		// Listeners are notified from a copy, so the list may change during the callbacks.
		for (ChnlTypeChangeListener l : new ArrayList<ChnlTypeChangeListener>(listeners)) {
			l.typeChanged(type);
		}
	}

	@Override
	public void accountChanged(ChannelAccount account) {
		// Example: while in the trash, switching accounts calls selectType with the inbox name and
		// notifies the folder listeners.
		if (!CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
			selectType(CHNL_MAIL_TYPE_DEFAULT);
		}
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		popup = new JPopupMenu();
		// The menu lists the three folders in a fixed order and is rebuilt on each click.
		for (final String type : new String[] { CHNL_MAIL_TYPE_DEFAULT, CHNL_MAIL_TYPE_DRAFT, CHNL_MAIL_TYPE_TRASHED }) {
			JMenuItem item = new JMenuItem(type);
			item.addActionListener(ev -> selectType(type));
			popup.add(item);
		}
		// The popup needs the button on screen to place itself below it.
		if (button.isShowing()) {
			popup.show(button, 0, button.getHeight());
		}
	}
}
