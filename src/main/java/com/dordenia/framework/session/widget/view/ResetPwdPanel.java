/*
 * Form panel where a user answers the password hint question and enters a new password twice, laid
 * out with absolute positions. The OK button runs resetPassword, which checks the answer and both
 * entries and saves through SysManagerServiceProcessor. It then copies the new password to the
 * matching PipsUser. A failure puts its reason in the message label and keeps the panel open.
 * Cancel or a successful OK ends in close(), so the code that embeds the panel decides how it goes
 * away.
 */
package com.dordenia.framework.session.widget.view;

import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.utils.PipsServiceProcessor;
import com.dordenia.framework.utils.SysManagerServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 重置密码：回答注册时设的密码提示问题，答对后设新密码（系统用户与信息库用户一同更新）
 */
public class ResetPwdPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private DordeniaUser user;

	private JTextField ttfAnswer;

	private JPasswordField pwdNew;

	private JPasswordField pwdConfirm;

	private JLabel lblMessage;

	private OButtonEx btnOk;

	private OButtonEx btnCancel;

	/**
	 * Set only after a successful save; isReset reports it.
	 */
	private boolean reset;

	public ResetPwdPanel(DordeniaUser user) {
		this.user = user;
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		setLayout(null);
		setOpaque(false);
		// All sizes scale with the global spacing unit. With a spacing of 2, labels are 48 wide,
		// fields are 100 wide and the margin is 8.
		int space = adapter.getGlobalBaseSize("SPACING");
		int compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		// Falls back to 26 pixels when the configured component height is zero or negative.
		if (compH <= 0) {
			compH = 26;
		}
		int labelW = 24 * space;
		int fieldW = 50 * space;
		int x = 4 * space;
		int y = 4 * space;

		// A missing user or hint shows an empty question row instead of failing.
		String hint = user == null || user.getHint() == null ? "" : user.getHint();
		y = addRow("密码提示问题：", new JLabel(hint), x, y, labelW, fieldW, compH, space);
		ttfAnswer = new JTextField();
		y = addRow("提示问题答案：", ttfAnswer, x, y, labelW, fieldW, compH, space);
		pwdNew = new JPasswordField();
		y = addRow("新密码：", pwdNew, x, y, labelW, fieldW, compH, space);
		pwdConfirm = new JPasswordField();
		y = addRow("确认新密码：", pwdConfirm, x, y, labelW, fieldW, compH, space);

		lblMessage = new JLabel();
		lblMessage.setForeground(adapter.getGlobalColor("ALERT_ORANGE"));
		// The message label spans both columns on its own row.
		lblMessage.setBounds(x, y, labelW + fieldW, compH);
		add(lblMessage);
		y += compH + 2 * space;

		btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		int btnW = adapter.getButtonW("FUNCTION", btnOk.getFont(), btnOk.getText());
		int btnH = adapter.getButtonH("FUNCTION");
		// Buttons are right-aligned to the edge of the field column. Cancel ends at that edge, and
		// OK sits one button width plus two spacings to its left. Both use the width measured from
		// the OK text.
		btnCancel.setBounds(x + labelW + fieldW - btnW, y, btnW, btnH);
		btnOk.setBounds(x + labelW + fieldW - 2 * btnW - 2 * space, y, btnW, btnH);
		btnOk.setActionCommand("ok");
		btnCancel.setActionCommand("cancel");
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		add(btnOk);
		add(btnCancel);
	}

	/**
	 * Places a label and a component side by side at y and returns the y of the next row, one
	 * component height plus two spacings lower. For example, y 8, height 26 and spacing 2 give 38.
	 */
	private int addRow(String title, javax.swing.JComponent comp, int x, int y, int labelW, int fieldW, int compH, int space) {
		JLabel label = new JLabel(title);
		label.setBounds(x, y, labelW, compH);
		comp.setBounds(x + labelW, y, fieldW, compH);
		add(label);
		add(comp);
		return y + compH + 2 * space;
	}

	public void actionPerformed(ActionEvent e) {
		// Only OK can fail: a non-null message keeps the panel open. Cancel and a successful OK
		// both fall through to close().
		if ("ok".equals(e.getActionCommand())) {
			String msg = resetPassword(ttfAnswer.getText(), new String(pwdNew.getPassword()), new String(pwdConfirm.getPassword()));
			if (msg != null) {
				lblMessage.setText(msg);
				return;
			}
		}
		close();
	}

	/**
	 * 校验答案和新密码，通过后保存新密码
	 * 
	 * @return 不能重置的原因，重置成功时为null
	 */
	public String resetPassword(String answer, String newPwd, String confirmPwd) {
		if (user == null) {
			return "没有可重置密码的用户。";
		}
		// The user must have an answer set, and it must equal the trimmed input exactly. A user
		// with no stored answer always fails, so that user cannot reset this way.
		if (user.getHintanswer() == null || user.getHintanswer().isEmpty() || !user.getHintanswer().equals(answer.trim())) {
			return "提示问题的答案不正确。";
		}
		if (newPwd.isEmpty()) {
			return "新密码不能为空。";
		}
		if (!newPwd.equals(confirmPwd)) {
			return "两次输入的密码不一致。";
		}
		// The password is changed on the user object before saving and restored if the service
		// returns no id. A failed save therefore leaves the in-memory user as it was.
		String oldPwd = user.getPwd();
		user.setPwd(newPwd);
		String uid = SysManagerServiceProcessor.getInstance().updateUserInfo(user);
		if (uid == null || uid.isEmpty()) {
			user.setPwd(oldPwd);
			return "保存新密码失败。";
		}
		// The second store is updated only when a user with the same login name is found. Its
		// result is not checked, so success depends only on the first save.
		PipsUser pipsUser = PipsServiceProcessor.lookUserInfos(user.getLname(), 1);
		if (pipsUser != null) {
			pipsUser.setPassword(newPwd);
			PipsServiceProcessor.updateUserInfo(pipsUser);
		}
		reset = true;
		return null;
	}

	/**
	 * 是否已重置了密码
	 */
	public boolean isReset() {
		return reset;
	}

	/**
	 * 对话框可随时关闭（未重置时密码保持不变）
	 */
	public boolean canClose() {
		return true;
	}

	/**
	 * 关闭所在的对话框，由使用者覆盖
	 */
	public void close() {
	}
}
