/*
 * Builds a password prompt with the localized alert title, a tip label above a password field and
 * the standard buttons. The label and field are exposed so callers can set the tip text and read
 * the input after the user confirms.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * 输入登录密码的对话框：提示文字、密码框，“确定”“取消”按钮由调用方处理
 */
public class PasswordInputFrame extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	private JLabel labelTip;
	private JPasswordField passwordField;

	public PasswordInputFrame() {
		super("", "OISEditor", true, new boolean[] { true, true, false });
		setTitle(adapter.getGlobalString("Global_Title_Alert"));
		setIconifiable(false);
		setFrameIconShowed(false);
		int space = adapter.getGlobalBaseSize("SPACING");
		// The vertical gap of two spacing units separates the tip label in NORTH from the field in
		// CENTER.
		JPanel pane = new JPanel(new BorderLayout(0, 2 * space));
		pane.setOpaque(false);
		pane.setBorder(BorderFactory.createEmptyBorder(4 * space, 4 * space, 2 * space, 4 * space));
		// The label starts with no text, so callers set the tip through getLabelTip before showing
		// the frame.
		labelTip = new JLabel();
		labelTip.setFont(adapter.getGlobalFont("BODY_FONT"));
		passwordField = new JPasswordField();
		pane.add(labelTip, BorderLayout.NORTH);
		pane.add(passwordField, BorderLayout.CENTER);
		setWorkPane(pane);
		setSize(adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH"), adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT") / 2);
	}

	public JLabel getLabelTip() {
		return labelTip;
	}

	public JPasswordField getPasswordField() {
		return passwordField;
	}

	public String getPassword() {
		// Converts the field's char array into a String, so an empty field gives "".
		return new String(passwordField.getPassword());
	}
}
