/*
 * Compose form for a mail, with a recipient dropdown holding one block per address, a subject, a
 * body, an attachment list and a status label. Buttons route through actionPerformed by action
 * command: "attach" opens a file chooser and "send" calls send. send reads the current account
 * from ChannelNativeCache and builds a ChannelMessage with the recipients, an HTML-escaped body
 * wrapped by EMailUtils.addHtml, and one Attachment per chosen file. It then sends the message
 * synchronously through the pipe pool and writes the outcome to the status label.
 */
package com.dordenia.app.channel.view.create;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.ChnlPipePoolEx;
import com.dordenia.app.channel.pipe.util.EMailUtils;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.framework.utils.UIAdapterUtil;

import net.miginfocom.swing.MigLayout;

/**
 * 写邮件：收件人（一块一个地址或联系人）、主题、正文和附件，用沟通工具条上的当前账号发送。
 */
public class ComplexMailMsgPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private final OSearchDropdown toField = new OSearchDropdown();
	private final JTextField subjectField = new JTextField();
	private final JTextArea bodyArea = new JTextArea(12, 40);
	private final JLabel attachLabel = new JLabel();
	private final JLabel stateLabel = new JLabel();
	/**
	 * Chosen files in order; duplicates are kept.
	 */
	private final List<File> attachments = new ArrayList<File>();

	public ComplexMailMsgPanel() {
		setOpaque(false);
		// Two columns, with right-aligned labels and growing fields; the third row, the body,
		// takes the extra height.
		setLayout(new MigLayout("insets 10", "[right][grow,fill]", "[][][grow,fill][][]"));
		add(new JLabel(adapter.getLocalString("Channel_Msg_To")));
		add(toField, "wrap");
		add(new JLabel(adapter.getLocalString("Channel_Msg_Subject")));
		add(subjectField, "wrap");
		bodyArea.setLineWrap(true);
		add(new JScrollPane(bodyArea), "span 2, grow, wrap");
		JButton attachBtn = new JButton("添加附件");
		attachBtn.setActionCommand("attach");
		attachBtn.addActionListener(this);
		// "skip" leaves the label column empty, so the button lines up with the fields.
		add(attachBtn, "skip, split 2, left, growx 0");
		add(attachLabel, "wrap");
		JButton sendBtn = new JButton(adapter.getLocalString("Channel_Msg_Send"));
		sendBtn.setActionCommand("send");
		sendBtn.addActionListener(this);
		add(sendBtn, "skip, split 2, left, growx 0");
		add(stateLabel);
	}

	/** 写给某人（如用户反馈） */
	public ComplexMailMsgPanel(String to, String subject) {
		this();
		// A null or empty address adds no block, and a null subject becomes "".
		if (to != null && !to.isEmpty()) {
			toField.addBlock(to);
		}
		subjectField.setText(subject == null ? "" : subject);
	}

	public OSearchDropdown getToField() {
		return toField;
	}

	public JTextField getSubjectField() {
		return subjectField;
	}

	public JTextArea getBodyArea() {
		return bodyArea;
	}

	public JLabel getStateLabel() {
		return stateLabel;
	}

	/** 加一个附件 */
	public void addAttachment(File f) {
		attachments.add(f);
		StringBuilder sb = new StringBuilder();
		// The label is rebuilt from every file name each time, separated by spaces.
		for (File a : attachments) {
			sb.append(a.getName()).append(' ');
		}
		attachLabel.setText(sb.toString().trim());
	}

	/**
	 * 发送：同步发送，结果显示在按钮旁
	 * 
	 * @return 是否发出
	 */
	public boolean send() {
		ChannelAccount account = ChannelNativeCache.getCurChannelAccount();
		// Without a current account, nothing is built or sent, and the status shows the no-account
		// text.
		if (account == null) {
			stateLabel.setText(adapter.getLocalString("Channel_No_Account"));
			return false;
		}
		ChannelMessage msg = new ChannelMessage();
		List<String> to = toField.getAddresses();
		msg.setToAddr(to);
		msg.setSubject(subjectField.getText());
		// The ampersand is escaped first, so the entities made for < and > are not escaped again;
		// "a<b" becomes "a&lt;b". addHtml then adds its <br> tags, which stay real tags.
		msg.setBody(EMailUtils.addHtml(bodyArea.getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")));
		List<Attachment> atts = new ArrayList<Attachment>();
		for (File f : attachments) {
			Attachment att = new Attachment();
			att.setFilePath(f.getPath());
			att.setFileName(f.getName());
			// The file size is read at send time.
			att.setSize((int) f.length());
			atts.add(att);
		}
		msg.setAttachments(atts);
		// A null recipient list skips sendMail and reports failure.
		boolean ok = to != null && ChnlPipePoolEx.getInstance().sendMail(account, msg, true, null);
		stateLabel.setText(adapter.getLocalString(ok ? "Channel_Msg_Send_Ok" : "Channel_Msg_Send_Fail"));
		return ok;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("attach".equals(e.getActionCommand())) {
			JFileChooser chooser = new JFileChooser();
			// Only an approved choice adds a file; cancelling leaves the list unchanged.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				addAttachment(chooser.getSelectedFile());
			}
		} else if ("send".equals(e.getActionCommand())) {
			send();
		}
	}
}
