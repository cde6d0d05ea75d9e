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
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;

import net.miginfocom.swing.MigLayout;

/**
 * 沟通设置页（OriChannel.ChannelSettingPage）：邮件账号的列表、添加、删除和设为默认。
 * 没有现成通道定义的邮件域名，按填写的发信(smtp)和收信(pop3)服务器建立。
 */
public class ChannelSettingPage extends OSettingBasePane implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = OriLog.getLogger(ChannelSettingPage.class);

	private final UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	private final JList<String> accountList = new JList<String>(listModel);
	private List<ChannelAccount> accounts = new ArrayList<ChannelAccount>();

	private final JTextField nameField = new JTextField();
	private final JTextField addrField = new JTextField();
	private final JPasswordField pwdField = new JPasswordField();
	private final JTextField smtpField = new JTextField();
	private final JTextField pop3Field = new JTextField();
	private final JCheckBox defaultBox = new JCheckBox();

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
		add(new JLabel("发信服务器(smtp)"));
		add(smtpField, "wrap");
		add(new JLabel("收信服务器(pop3)"));
		add(pop3Field, "wrap");
		defaultBox.setText(adapter.getLocalString("Channel_Setting_Default"));
		defaultBox.setOpaque(false);
		add(defaultBox, "skip, wrap");
		add(button("Channel_Setting_Add", "add"), "skip, left");
		smtpField.setToolTipText("主机:端口，已知的邮箱可不填");
		pop3Field.setToolTipText("主机:端口，已知的邮箱可不填");
		reload();
	}

	private JButton button(String key, String cmd) {
		JButton b = new JButton(adapter.getLocalString(key));
		b.setActionCommand(cmd);
		b.addActionListener(this);
		return b;
	}

	/** 重新列出账号 */
	public void reload() {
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
					acc.setIsdefault(Boolean.TRUE);
					Service.execute("OriChannelService.amendChnlAccount", req, true);
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			JOptionPane.showMessageDialog(this, ex.getMessage(), adapter.getLocalString("Channel_Alert_Tips"), JOptionPane.WARNING_MESSAGE);
		}
		reload();
	}

	/** 添加账号：先按域名找通道定义，找不到时用填写的服务器建立 */
	private void addAccount() throws Exception {
		ChannelAccount acc = new ChannelAccount();
		acc.setAccountname(addrField.getText().trim());
		acc.setUsername(nameField.getText().trim());
		acc.setPassword(new String(pwdField.getPassword()));
		acc.setIsdefault(defaultBox.isSelected() || accounts.isEmpty());
		if (acc.genQueryToken() == null) {
			throw new IllegalArgumentException("请填写正确的邮件地址");
		}
		JSONObject req = new JSONObject();
		req.put("CHANNELACCOUNT", acc);
		acc = (ChannelAccount) Service.execute("OriChannelService.preAddChnlAccount", req, true);
		if (acc.getChnldef() == null) {
			ChannelDef def = new ChannelDef();
			def.setDomain(acc.genQueryToken());
			def.setType(ChannelType.EMAIL);
			def.setVendor(acc.genQueryToken());
			List<ChannelProtocol> ps = new ArrayList<ChannelProtocol>();
			ps.add(protocol("smtp", smtpField.getText()));
			ps.add(protocol("pop3", pop3Field.getText()));
			def.setProtocols(ps);
			acc.setChnldef(def);
		}
		req.put("CHANNELACCOUNT", acc);
		Object id = Service.execute("OriChannelService.addChnlAccount", req, true);
		if (id == null) {
			throw new IllegalStateException("账号已存在或无法添加");
		}
		addrField.setText("");
		pwdField.setText("");
	}

	/** 由“主机:端口”生成协议设置；端口为465、995、993时用SSL */
	private ChannelProtocol protocol(String name, String hostPort) {
		String text = hostPort.trim();
		if (text.isEmpty()) {
			throw new IllegalArgumentException("这个邮箱需要填写" + name + "服务器");
		}
		ChannelProtocol p = new ChannelProtocol();
		p.setId(name);
		p.setName(name);
		p.setType("smtp".equals(name) ? "send" : "receive");
		int idx = text.lastIndexOf(':');
		p.setServer(idx > 0 ? text.substring(0, idx) : text);
		int port = idx > 0 ? Integer.parseInt(text.substring(idx + 1).trim()) : ("smtp".equals(name) ? 25 : 110);
		p.setPort(port);
		p.setAuth(port == 465 || port == 995 || port == 993 ? "ssl" : "none");
		p.setSmtpauth("smtp".equals(name));
		return p;
	}
}
