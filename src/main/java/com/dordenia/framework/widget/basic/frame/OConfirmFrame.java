/*
 * Builds a dialog with an option-pane icon chosen by type on the left and a read-only message pane
 * in the center. The frame's yes, no and close buttons all go through one actionPerformed to three
 * overridable hooks, and each hook closes the frame by default. Subclasses change behavior by
 * overriding btnOkClick, btnNoClick or btnCloseClick. setSupportHTML and setAlertMsg act on the
 * message pane after construction.
 */
package com.dordenia.framework.widget.basic.frame;

import com.dordenia.framework.internalframe.ONormalFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JEditorPane;
import javax.swing.UIManager;

/**
 * 确认对话框：图标、提示文字与按钮。确定调用btnOkClick，取消调用btnNoClick，关闭调用btnCloseClick，
 * 默认都关闭窗口
 */
public class OConfirmFrame extends ONormalFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	public enum ConfirmType {
		OK, CONFIRM, INFORMATION, WARN
	}

	private ConfirmType confirmType;

	private JEditorPane msgArea;

	public OConfirmFrame(String title, String frameClass, String msg) {
		this(title, frameClass, msg, ConfirmType.CONFIRM, new boolean[] { true, true, false });
	}

	public OConfirmFrame(String title, String frameClass, String msg, ConfirmType type, boolean[] buttons) {
		super(title, frameClass, true, buttons);
		this.confirmType = type;
		setIconifiable(false);
		setFrameIconShowed(false);
		// Padding and the icon-to-text gap are multiples of the global spacing. With a spacing of
		// 5 this gives a 20 px border on top, left and right, 10 px at the bottom, and a 15 px
		// gap.
		int space = adapter.getGlobalBaseSize("SPACING");

		JPanel pane = new JPanel(new BorderLayout(3 * space, 0));
		pane.setOpaque(false);
		pane.setBorder(BorderFactory.createEmptyBorder(4 * space, 4 * space, 2 * space, 4 * space));
		JLabel iconLabel = new JLabel(typeIcon(type));
		iconLabel.setVerticalAlignment(JLabel.TOP);
		pane.add(iconLabel, BorderLayout.WEST);
		msgArea = new JEditorPane("text/plain", msg);
		msgArea.setEditable(false);
		msgArea.setFocusable(false);
		msgArea.setOpaque(false);
		// This makes the pane use the font and foreground set below instead of the defaults from
		// its editor kit.
		msgArea.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		msgArea.setFont(adapter.getGlobalFont("BODY_FONT"));
		msgArea.setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
		pane.add(msgArea, BorderLayout.CENTER);
		setWorkPane(pane);

		// Listeners are attached to all three buttons whatever the flags are, so actionPerformed
		// tells them apart by source identity.
		getBtnYes().addActionListener(this);
		getBtnNo().addActionListener(this);
		getBtnClose().addActionListener(this);
		setSize(adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH"), adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT") / 2);
	}

	/**
	 * A null type gives no icon. OK and INFORMATION both fall through to the information icon.
	 */
	private static Icon typeIcon(ConfirmType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case CONFIRM:
			return UIManager.getIcon("OptionPane.questionIcon");
		case WARN:
			return UIManager.getIcon("OptionPane.warningIcon");
		default:
			return UIManager.getIcon("OptionPane.informationIcon");
		}
	}

	public ConfirmType getConfirmType() {
		return confirmType;
	}

	/**
	 * 提示文字按HTML显示
	 */
	public void setSupportHTML(boolean supportHTML) {
		// Changing the content type installs a new editor kit and document, so the text is read
		// first and written back afterwards.
		String text = msgArea.getText();
		msgArea.setContentType(supportHTML ? "text/html" : "text/plain");
		msgArea.setText(text);
	}

	public void setAlertMsg(String msg) {
		msgArea.setText(msg);
	}

	/**
	 * The source is compared by identity against each button; events from any other source are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == getBtnYes()) {
			btnOkClick();
		} else if (src == getBtnNo()) {
			btnNoClick();
		} else if (src == getBtnClose()) {
			btnCloseClick();
		}
	}

	public void btnOkClick() {
		close();
	}

	public void btnNoClick() {
		close();
	}

	public void btnCloseClick() {
		close();
	}
}
