/*
 * Settings pane that lists the mail accounts returned by ChannelProcessor.queryAccounts and lets
 * the user delete one, mark one as default, or add one from the name, address and password fields.
 * Every button reaches actionPerformed through its action command, and each branch calls an
 * OriChannelService operation through Service.execute. Afterwards reload rebuilds the list, and
 * the cached channel frame, if there is one, is refreshed. Any exception from a branch is logged
 * and shown as a warning alert over the parent frame, and the list is still reloaded.
 */
package com.dordenia.app.channel.view.setting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import net.miginfocom.swing.MigLayout;

/**
 * 沟通设置页（OriChannel.ChannelSettingPage）：邮件账号的列表、添加、删除和设为默认。
 * 账号的服务器取自其邮件域名的通道定义，没有定义的域名不能添加。
 */
public class ChannelSettingPage extends OSettingBasePane implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = OriLog.getLogger(ChannelSettingPage.class);

	private final UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Rows shown to the user, built by reload in the same order as accounts, so a selected row
	 * index is also an index into accounts.
	 */
	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	private final JList<String> accountList = new JList<String>(listModel);
	/**
	 * Replaced wholesale on every reload; actionPerformed relies on it matching listModel row for
	 * row.
	 */
	private List<ChannelAccount> accounts = new ArrayList<ChannelAccount>();

	private final JTextField nameField = new JTextField();
	private final JTextField addrField = new JTextField();
	private final JPasswordField pwdField = new JPasswordField();
	private final JCheckBox defaultBox = new JCheckBox();

	/**
	 * Two-column MigLayout with right-aligned labels and growing fields; reload runs last so the
	 * list is filled as soon as the pane is built.
	 */
	public ChannelSettingPage() {
		setLayout(new MigLayout("insets 10", "[right][grow,fill]", ""));
		add(new JLabel(adapter.getLocalString("Channel_Setting_Account")), "span 2, left, wrap");
		add(new JScrollPane(accountList), "span 2, grow, h 120!, wrap");
		JButton delBtn = button("Channel_Setting_Delete", "delete");
		JButton defBtn = button("Channel_Setting_Default", "default");
		add(delBtn, "span 2, split 2, left");
		add(defBtn, "wrap");
		add(new JLabel(adapter.getLocalString("Channel_Setting_Name")));
		add(nameField, "wrap");
		add(new JLabel(adapter.getLocalString("Channel_Setting_Address")));
		add(addrField, "wrap");
		add(new JLabel(adapter.getLocalString("Channel_Setting_Password")));
		add(pwdField, "wrap");
		defaultBox.setText(adapter.getLocalString("Channel_Setting_Default"));
		defaultBox.setOpaque(false);
		add(defaultBox, "skip, wrap");
		add(button("Channel_Setting_Add", "add"), "skip, left");
		reload();
	}

	/**
	 * Creates a localized button whose action command selects the branch in actionPerformed; this
	 * pane is its only listener.
	 */
	private JButton button(String key, String cmd) {
		JButton b = new JButton(adapter.getLocalString(key));
		b.setActionCommand(cmd);
		b.addActionListener(this);
		return b;
	}

	/** 重新列出账号 */
	public void reload() {
		// The model is cleared before refilling so rows never pile up across reloads; each row is
		// the display name, the account name in angle brackets, then the localized default marker
		// when getIsdefault is Boolean.TRUE (a null flag shows no marker).
		accounts = ChannelProcessor.queryAccounts();
		listModel.clear();
		for (ChannelAccount acc : accounts) {
			listModel.addElement(acc.getDisplyname() + " <" + acc.getAccountname() + ">"
					+ (Boolean.TRUE.equals(acc.getIsdefault()) ? "（" + adapter.getLocalString("Channel_Setting_Default") + "）" : ""));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if ("add".equals(e.getActionCommand())) {
				addAccount();
			} else {
				// Delete and set-default act on the selected row; with no selection (index -1) the
				// handler returns at once, skipping the reload and frame refresh below.
				int idx = accountList.getSelectedIndex();
				if (idx < 0) {
					return;
				}
				ChannelAccount acc = accounts.get(idx);
				JSONObject req = new JSONObject();
				req.put("CHANNELACCOUNT", acc);
				if ("delete".equals(e.getActionCommand())) {
					Service.execute("OriChannelService.delChnlAccount", req, true);
				} else {
					// The account object from the list is changed in place before being sent, so
					// it shows as default even if the amend call throws, until the next reload
					// replaces it.
					acc.setIsdefault(Boolean.TRUE);
					Service.execute("OriChannelService.amendChnlAccount", req, true);
				}
			}
		} catch (Exception ex) {
			// Errors are logged with their stack and then shown in an alert that locks the parent
			// frame, using the exception message as its text.
			logger.error(OriLog.logStack(ex));
			OBaseFrame frame = FrameUtil.getParentFrame(this);
			OAlertFrame alert = new OAlertFrame(adapter.getLocalString("Channel_Alert_Tips"), frame.getFrameClass(), ex.getMessage(),
					OConfirmFrame.ConfirmType.WARN);
			alert.open();
			alert.lockFrame(frame);
		}
		// Runs after success or a caught failure, so the list always reflects the service's
		// current accounts after a click.
		reload();
		// The channel frame is refreshed only when the cache holds one.
		if (ChannelNativeCache.getChannelIFrame() != null) {
			ChannelNativeCache.getChannelIFrame().refresh();
		}
	}

	/** 添加账号：服务器取自域名的通道定义 */
	private void addAccount() throws Exception {
		ChannelAccount acc = new ChannelAccount();
		acc.setAccountname(addrField.getText().trim());
		acc.setUsername(nameField.getText().trim());
		acc.setPassword(new String(pwdField.getPassword()));
		// The first account ever added becomes default even if the box is unchecked, because an
		// empty accounts list forces the flag to true.
		acc.setIsdefault(defaultBox.isSelected() || accounts.isEmpty());
		// A null query token from the entered address is treated as an invalid address and stops
		// the add before any service call.
		if (acc.genQueryToken() == null) {
			throw new IllegalArgumentException("请填写正确的邮件地址");
		}
		JSONObject req = new JSONObject();
		req.put("CHANNELACCOUNT", acc);
		// The pre-add call returns a new account object that replaces the local one; a null
		// channel definition on it means the address's domain has no definition, so the add is
		// refused.
		acc = (ChannelAccount) Service.execute("OriChannelService.preAddChnlAccount", req, true);
		if (acc.getChnldef() == null) {
			throw new IllegalArgumentException("没有" + acc.genQueryToken() + "邮箱的通道定义，无法添加这个账号");
		}
		req.put("CHANNELACCOUNT", acc);
		// The returned id is the only success signal; null means the account exists already or
		// could not be stored.
		Object id = Service.execute("OriChannelService.addChnlAccount", req, true);
		if (id == null) {
			throw new IllegalStateException("账号已存在或无法添加");
		}
		// Only the address and password are cleared after a successful add; the name field and
		// default box keep their values.
		addrField.setText("");
		pwdField.setText("");
	}
}
