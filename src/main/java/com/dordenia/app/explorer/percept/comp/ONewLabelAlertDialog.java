/*
 * A modal input dialog that validates before reporting. The frame's own yes button and Enter in
 * the text field both run confirm(). confirm() shows checkLabel when checkString rejects the
 * trimmed text; otherwise it closes the dialog and clicks a hidden relay button carrying yesCmd.
 * getBtnYes() returns that relay, so callers' listeners hear only validated confirmations, and the
 * no button closes the dialog with cancelCmd.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 输入标签名称的对话框：确定时先用checkString检查输入，不合格时在输入框下显示原因；
 * 合格时关闭对话框，并以yesCmd为命令通知getBtnYes()上的监听者
 */
public class ONewLabelAlertDialog extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	private JLabel confirmLabel;

	private OTextField textField;

	private JLabel checkLabel;

	private String checkText;

	/** 检查合格后才发出yesCmd的按钮（不显示） */
	private OButtonEx relayYes;

	/**
	 * @param title 标题
	 * @param confirmText 输入框上的说明
	 * @param checkText 检查不合格时的缺省提示
	 * @param yesCmd 确定的命令
	 * @param cancelCmd 取消的命令
	 */
	public ONewLabelAlertDialog(String title, String confirmText, String checkText, String yesCmd, String cancelCmd) {
		super(title, "OriExplorerFrame", true, new boolean[] { true, true, false });
		this.checkText = checkText;
		setIconifiable(false);
		relayYes = new OButtonEx("", ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
		relayYes.setActionCommand(yesCmd);
		// The cancel command goes on the frame's real no button, unlike yes, which is relayed.
		super.getBtnNo().setActionCommand(cancelCmd);

		int space = adapter.getGlobalBaseSize("SPACING");
		int compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		int width = adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH");
		JPanel pane = new JPanel(null);
		pane.setOpaque(false);
		confirmLabel = new JLabel(confirmText);
		confirmLabel.setFont(adapter.getGlobalFont("BODY_FONT"));
		// The three rows stack with one spacing unit between them: the prompt at 4·space, the
		// field at 5·space+compH, and the error at 6·space+2·compH, all inset 4·space from each
		// side.
		confirmLabel.setBounds(4 * space, 4 * space, width - 8 * space, compH);
		textField = new OTextField();
		textField.setBounds(4 * space, 5 * space + compH, width - 8 * space, compH);
		checkLabel = new JLabel(checkText);
		checkLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		checkLabel.setForeground(Color.RED);
		checkLabel.setVisible(false);
		checkLabel.setBounds(4 * space, 6 * space + 2 * compH, width - 8 * space, compH);
		pane.add(confirmLabel);
		pane.add(textField);
		pane.add(checkLabel);
		setWorkPane(pane);

		ActionListener ok = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		};
		// super.getBtnYes() is the frame's visible button; this class's getBtnYes() returns the
		// relay instead.
		super.getBtnYes().addActionListener(ok);
		textField.addActionListener(ok);
		super.getBtnNo().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// The height is three rows with their gaps, plus a function button's height, margins and a
		// fixed 30.
		setSize(width, 10 * space + 3 * compH + adapter.getButtonH("FUNCTION") + 4 * space + 30);
	}

	private void confirm() {
		// Because the input is trimmed, input of only spaces reaches checkString as an empty
		// string.
		String text = getText().trim();
		// The label text is reset to the default before checking, so a message set by a subclass
		// on an earlier failure doesn't persist; checkString may replace it again.
		checkLabel.setText(checkText);
		if (!checkString(text)) {
			checkLabel.setVisible(true);
			return;
		}
		checkLabel.setVisible(false);
		// The dialog is already closed when listeners receive yesCmd.
		close();
		relayYes.doClick(0);
	}

	/**
	 * 检查输入，子类覆盖；不合格时可改getCheckLabel()的文字
	 */
	public boolean checkString(String str) {
		return str != null && !str.isEmpty();
	}

	/**
	 * 确定按钮：其监听者只在输入检查合格后收到命令
	 */
	@Override
	public OButtonEx getBtnYes() {
		return relayYes;
	}

	public JLabel getCheckLabel() {
		return checkLabel;
	}

	public String getText() {
		return textField.getText();
	}

	public OTextField getTextField() {
		return textField;
	}

	/**
	 * 清空输入与提示，再次打开时用
	 */
	public void resetDialog() {
		// Restores the state of a fresh dialog: empty field, default message, message hidden.
		textField.setText("");
		checkLabel.setText(checkText);
		checkLabel.setVisible(false);
	}
}
