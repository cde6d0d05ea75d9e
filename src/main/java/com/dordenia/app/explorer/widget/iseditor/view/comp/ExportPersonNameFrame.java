/*
 * Shows a small dialog with a label and a text field prefilled with the signed-in user's name, and
 * hands the entered name to the subclass through getReturnValue when Yes is pressed. The frame
 * closes before the callback runs, and No only closes it, with no callback.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 导出时输入导出人姓名；“确定”关闭窗口并把姓名交给 getReturnValue，“取消”只关闭
 */
public abstract class ExportPersonNameFrame extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	private JTextField textName;

	public ExportPersonNameFrame() {
		super("", "OISEditor", true, new boolean[] { true, true, false });
		setTitle(adapter.getLocalString("ISEditor_FrameTitle_ExportPersonName"));
		setIconifiable(false);
		setFrameIconShowed(false);
		int space = adapter.getGlobalBaseSize("SPACING");
		JPanel pane = new JPanel(new BorderLayout(0, 2 * space));
		pane.setOpaque(false);
		// Four spacings on top and at the sides, two at the bottom, and two spacings between label
		// and field.
		pane.setBorder(BorderFactory.createEmptyBorder(4 * space, 4 * space, 2 * space, 4 * space));
		JLabel label = new JLabel(adapter.getLocalString("ISEditor_Label_ExportPersonName"));
		label.setFont(adapter.getGlobalFont("BODY_FONT"));
		textName = new JTextField();
		// 默认为当前用户的姓名
		if (DordeniaSystem.getInstance().getUser() != null && DordeniaSystem.getInstance().getUser().getLname() != null) {
			textName.setText(DordeniaSystem.getInstance().getUser().getLname());
		}
		pane.add(label, BorderLayout.NORTH);
		pane.add(textName, BorderLayout.CENTER);
		setWorkPane(pane);
		getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
				// The name is trimmed and may be empty; the callback gets whatever was typed.
				getReturnValue(textName.getText().trim());
			}
		});
		getBtnNo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Medium dialog width and half the medium dialog height.
		setSize(adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH"), adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT") / 2);
	}

	public JTextField getTextName() {
		return textName;
	}

	/**
	 * 按“确定”后得到的姓名
	 */
	public abstract void getReturnValue(String value);
}
