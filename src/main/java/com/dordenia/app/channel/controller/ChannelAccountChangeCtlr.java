/*
 * Drives the account drop-down button. Each click rebuilds a popup listing the accounts with their
 * message counts. Choosing an account calls selectAccount, which stores it, refreshes the button
 * label and notifies the listeners in registration order. updateNums also replaces the selection
 * with the default account when the current one has been removed.
 */
package com.dordenia.app.channel.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;

/**
 * 账号切换：点账号按钮列出有效账号（带邮件数），选中的成为当前账号并通知各监听者。
 */
public class ChannelAccountChangeCtlr implements ActionListener {

	private final ODropDownButton button;

	private final List<ChnlAccChangeListener> listeners = new ArrayList<ChnlAccChangeListener>();

	private ChannelAccount account;

	private JPopupMenu popup;

	public ChannelAccountChangeCtlr(ODropDownButton button) {
		this.button = button;
	}

	public void addChnlAccChangeListener(ChnlAccChangeListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public ChannelAccount getAccount() {
		return account;
	}

	/**
	 * 选中账号：按钮显示它，各监听者改为此账号
	 */
	public void selectAccount(ChannelAccount account) {
		// The account is stored before updateNums, so the label reflects the new choice. Listeners
		// are notified from a copy, so a listener may register others during the callback.
		this.account = account;
		updateNums();
		for (ChnlAccChangeListener l : new ArrayList<ChnlAccChangeListener>(listeners)) {
			l.accountChanged(account);
		}
	}

	/**
	 * 按钮文字改为当前账号名和其邮件数（有邮件时）；还没有当前账号或当前账号已删除时选中默认账号（没有账号时为空）
	 */
	public void updateNums() {
		// An account is "gone" when its id is not among queryAccounts. Example: current A is
		// deleted and default B exists, so selectAccount(B) runs, updateNums runs again, finds B
		// listed and sets the label "B（3）". If there is no default, selectAccount(null) runs and
		// the label is cleared.
		boolean gone = account != null && ChannelProcessor.queryAccounts().stream().noneMatch(a -> a.getId().equals(account.getId()));
		ChannelAccount def = account == null || gone ? ChannelProcessor.getMailDefaultChnlAccount() : null;
		if (def != null || gone) {
			selectAccount(def);
			return;
		}
		String text = account == null ? "" : accountText(account);
		button.setText(text);
		button.setToolTipText(text);
	}

	private static String accountText(ChannelAccount acc) {
		String text = acc.getAccountname();
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("accountID", acc.getId());
		Integer num = ChannelProcessor.queryMessageNum(query);
		if (num != null && num > 0) {
			text = text.concat("（" + num + "）");
		}
		return text;
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The popup is rebuilt on each click, so the account list and counts are current. With no
		// accounts, a single disabled placeholder item is shown.
		popup = new JPopupMenu();
		List<ChannelAccount> accounts = ChannelProcessor.queryAccounts();
		if (accounts.isEmpty()) {
			JMenuItem none = new JMenuItem(UIAdapterUtil.getInstance().getLocalString("Channel_No_Account"));
			none.setEnabled(false);
			popup.add(none);
		}
		for (final ChannelAccount acc : accounts) {
			JMenuItem item = new JMenuItem(accountText(acc));
			item.addActionListener(ev -> selectAccount(acc));
			popup.add(item);
		}
		// JPopupMenu.show positions the popup from the button's screen location, which exists only
		// while the button is showing.
		if (button.isShowing()) {
			popup.show(button, 0, button.getHeight());
		}
	}
}
