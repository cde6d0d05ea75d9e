/*
 * First wizard page. It lays out labelled input rows at absolute positions, and on "next" checks
 * the input with `checkRegInfo`. Input that passes is written to `InitUICache` under the BASE_*
 * keys, and a forward navigation event (1) is fired. Input that fails is shown in orange in the
 * tip label instead. Cancel fires an exit event (2). Enter in the last field counts the same as
 * clicking "next".
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.widget.model.InitUICache;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 初始化向导第一步：填写用户名、密码、密码提示问题与答案，选择是否加入用户体验改进计划
 */
public class OInitRegPane extends OInitBasePane {

	private static final long serialVersionUID = 1L;

	/** 密码最短长度 */
	public static final int PASSWORD_MIN_LENGTH = 6;

	/** 密码最长长度 */
	public static final int PASSWORD_MAX_LENGTH = 16;

	private OTextField ttfUserName;

	private OPasswordField pwdPassword;

	private OPasswordField pwdConfirm;

	private OTextField ttfHint;

	private OTextField ttfHintAnswer;

	private OCheckBox chkUserExpeProgram;

	private JLabel lblTip;

	private OButtonEx btnNext;

	private OButtonEx btnCancel;

	public OInitRegPane() {
		// Sets the adapter field inherited from `OInitBasePane` before any layout code here uses
		// it.
		uIAdapterUtil = UIAdapterUtil.getInstance();
		setLayout(null);
		setOpaque(false);
		Font font = uIAdapterUtil.getGlobalFont("BODY_FONT");
		Color white = uIAdapterUtil.getGlobalColor("WHITE");
		int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		int compH = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		// The label column is sized to the widest caption string plus two spacings, so every label
		// fits in it.
		int labelW = uIAdapterUtil.getStringW(font, "确认密码提示答案：") + 2 * space;
		int fieldW = 60 * space;
		int y = 0;

		ttfUserName = new OTextField();
		// Each `addRow` call places one row at `y` and returns the y of the next row, which keeps
		// the rows stacked in call order.
		y = addRow("用户名：", ttfUserName, y, labelW, fieldW, compH, space, font, white);
		pwdPassword = new OPasswordField();
		y = addRow("密码：", pwdPassword, y, labelW, fieldW, compH, space, font, white);
		pwdConfirm = new OPasswordField();
		y = addRow("确认密码：", pwdConfirm, y, labelW, fieldW, compH, space, font, white);
		ttfHint = new OTextField();
		y = addRow("密码提示问题：", ttfHint, y, labelW, fieldW, compH, space, font, white);
		ttfHintAnswer = new OTextField();
		y = addRow("密码提示答案：", ttfHintAnswer, y, labelW, fieldW, compH, space, font, white);

		chkUserExpeProgram = new OCheckBox("加入用户体验改进计划");
		chkUserExpeProgram.setFont(font);
		chkUserExpeProgram.setForeground(white);
		chkUserExpeProgram.setOpaque(false);
		// The checkbox starts at `labelW`, aligned with the input fields and not with the labels.
		chkUserExpeProgram.setBounds(labelW, y, fieldW, compH);
		add(chkUserExpeProgram);
		y += compH + 2 * space;

		// This label first shows the password rule, then doubles as the place where validation
		// errors appear.
		lblTip = new JLabel("密码为" + PASSWORD_MIN_LENGTH + "至" + PASSWORD_MAX_LENGTH + "位，不含空格。");
		lblTip.setFont(font);
		lblTip.setForeground(white);
		lblTip.setBounds(labelW, y, fieldW + labelW, compH);
		add(lblTip);
		y += compH + 4 * space;

		btnNext = new OButtonEx("下一步", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnCancel = new OButtonEx("取消", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		int btnW = uIAdapterUtil.getButtonW("FUNCTION", btnNext.getFont(), "下一步");
		int btnH = uIAdapterUtil.getButtonH("FUNCTION");
		btnNext.setBounds(labelW, y, btnW, btnH);
		// Cancel sits to the right of Next, four spacings apart.
		btnCancel.setBounds(labelW + btnW + 4 * space, y, btnW, btnH);
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Type 2 asks the navigation listener to exit the wizard without saving anything.
				fireNavigationChanged(new NavigationChangeEvent(OInitRegPane.this, 2));
			}
		});
		add(btnNext);
		add(btnCancel);

		// 在最后一个输入框回车即下一步
		ttfHintAnswer.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					next();
				}
			}
		});
	}

	/**
	 * Right-aligns the caption in a column that ends one spacing before the field. It returns `y`
	 * advanced by the row height plus three spacings: with height 24 and spacing 4, that is y +
	 * 36.
	 */
	private int addRow(String title, JComponent comp, int y, int labelW, int fieldW, int compH, int space, Font font, Color color) {
		JLabel label = new JLabel(title);
		label.setFont(font);
		label.setForeground(color);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(0, y, labelW - space, compH);
		comp.setFont(font);
		comp.setBounds(labelW, y, fieldW, compH);
		add(label);
		add(comp);
		return y + compH + 3 * space;
	}

	/**
	 * 校验填写的内容
	 * 
	 * @return 不通过的原因，通过时为null
	 */
	public static String checkRegInfo(String userName, String password, String confirm, String hint, String hintAnswer) {
		// The checks run in order and only the first failure is returned. All arguments must be
		// non-null, because each one is dereferenced.
		if (userName.trim().isEmpty()) {
			return "用户名不能为空。";
		}
		if (password.isEmpty()) {
			return "密码不能为空。";
		}
		// The length is checked before the space rule. A 5-character password gets the length
		// message even if it contains a space. Lengths of 6 and 16 pass, while 17 fails.
		if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
			return "密码长度应为" + PASSWORD_MIN_LENGTH + "至" + PASSWORD_MAX_LENGTH + "位。";
		}
		// Only the ASCII space is rejected. Tabs and other whitespace pass.
		if (password.contains(" ")) {
			return "密码不能含有空格。";
		}
		if (!password.equals(confirm)) {
			return "两次输入的密码不一致。";
		}
		// The answer is required only when a hint question is filled in. An answer without a
		// question is accepted.
		if (!hint.trim().isEmpty() && hintAnswer.trim().isEmpty()) {
			return "请填写密码提示问题的答案。";
		}
		return null;
	}

	/**
	 * 校验通过后把填写的内容放入缓存，进入下一步；不通过时显示原因
	 */
	private void next() {
		// `getPassword` returns a char array, and it is turned into a String here so it can be
		// validated and stored in the cache.
		String password = String.valueOf(pwdPassword.getPassword());
		String msg = checkRegInfo(ttfUserName.getText(), password, String.valueOf(pwdConfirm.getPassword()), ttfHint.getText(), ttfHintAnswer.getText());
		if (msg != null) {
			lblTip.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
			lblTip.setText(msg);
			return;
		}
		lblTip.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblTip.setText("");
		// The user name, hint and answer are stored trimmed, but the password is stored exactly as
		// typed.
		InitUICache.putDataToCache("BASE_USERNAME", ttfUserName.getText().trim());
		InitUICache.putDataToCache("BASE_PASSWORD", password);
		InitUICache.putDataToCache("BASE_HINT", ttfHint.getText().trim());
		InitUICache.putDataToCache("BASE_HINTANSWER", ttfHintAnswer.getText().trim());
		InitUICache.putDataToCache("BASE_USEREXPEPROGRAM", Boolean.valueOf(chkUserExpeProgram.isSelected()));
		// The cache is filled before the forward event fires, so the next page can already read
		// these values.
		fireNavigationChanged(new NavigationChangeEvent(this, 1));
	}

	public String getTipText() {
		return lblTip.getText();
	}

	public OTextField getUserNameField() {
		return ttfUserName;
	}

	public OPasswordField getPasswordField() {
		return pwdPassword;
	}

	public OPasswordField getConfirmField() {
		return pwdConfirm;
	}

	public OTextField getHintField() {
		return ttfHint;
	}

	public OTextField getHintAnswerField() {
		return ttfHintAnswer;
	}

	public OButtonEx getBtnNext() {
		return btnNext;
	}

	@Override
	public void requestFocusDefault() {
		ttfUserName.requestFocusInWindow();
	}

	@Override
	public String getNaviTitle() {
		return "1、设置用户信息";
	}

	@Override
	public String getNaviTip() {
		return "请设置您的用户名和登录密码。";
	}
}
