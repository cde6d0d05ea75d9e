/*
 * Shows one message as an internal dialog with an optional image on the left and the content in
 * the centre, closed by the yes button. The constructor builds the pane and stores the read flag
 * and the modal flag. open first calls the superclass open and then, only when the dialog is
 * modal, calls lockSystem(true).
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.internalframe.ONormalFrame;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 以对话框显示一条消息：左侧图标（可无），右侧内容，"确定"关闭
 */
public class DefaultMsgDialog extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	private boolean checked;

	/**
	 * @param title 标题
	 * @param content 内容
	 * @param checked 消息是否已读
	 * @param image 图标，可为null
	 * @param width 宽
	 * @param height 高
	 * @param modal 为true时打开后锁定桌面
	 */
	public DefaultMsgDialog(String title, String content, boolean checked, Image image, int width, int height, final boolean modal) {
		super(title, "DefaultMsgDialog", true, new boolean[] { true, false, false });
		this.checked = checked;
		setIconifiable(false);
		setMaximizable(false);
		setFrameIconShowed(false);
		JPanel pane = new JPanel(new BorderLayout(8, 8));
		pane.setOpaque(false);
		pane.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
		if (image != null) {
			pane.add(new JLabel(new ImageIcon(image)), BorderLayout.WEST);
		}
		// Wrapping the text in html lets the JLabel wrap long lines and render markup inside the
		// content; null content gives an empty label.
		JLabel lblContent = new JLabel("<html>" + (content == null ? "" : content) + "</html>", SwingConstants.LEFT);
		lblContent.setFont(adapter.getGlobalFont("BODY_FONT"));
		pane.add(lblContent, BorderLayout.CENTER);
		setSize(width, height);
		setWorkPane(pane);
		getBtnYes().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		this.modal = modal;
	}

	/**
	 * Has no initializer and is assigned at the end of the constructor, so it is already set by
	 * the time open reads it.
	 */
	private boolean modal;

	public boolean isChecked() {
		return checked;
	}

	/**
	 * 以指定效果打开
	 */
	@Override
	public void open(int effect) {
		super.open(effect);
		if (modal) {
			lockSystem(true);
		}
	}
}
