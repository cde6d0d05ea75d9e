/*
 * Combines a main button and an optional narrow arrow button into one panel that sends its own
 * action events to the listeners registered with it. A main-button click sends the configured
 * command, ATTACH unless changed. Its source is the drop-down when the arrow exists and this panel
 * otherwise. An arrow click sends "arrow" with this panel as source, and listeners are called in
 * registration order.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 附加信息按钮：主体发出设定的动作命令（ATTACH）；needAfter为true时右侧另有下拉箭头，发出"arrow"，
 * 此时主体的事件源为下拉按钮（ODropDownButton），控制器据此直接取默认关系
 */
public class AddAttachInfoButton extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton btnMain;
	private JButton btnArrow;
	private String actionCommand = "ATTACH";
	private List<ActionListener> listeners = new ArrayList<ActionListener>();
	private ODropDownButton dropDown;

	public AddAttachInfoButton(boolean needAfter, String text) {
		setLayout(new BorderLayout());
		setOpaque(false);
		btnMain = new JButton(text);
		// The lambda reads dropDown and actionCommand at click time, so setActionCommand affects
		// later clicks and the drop-down created below is seen as the source.
		btnMain.addActionListener(e -> fire(dropDown == null ? this : dropDown, actionCommand));
		add(btnMain, BorderLayout.CENTER);
		if (needAfter) {
			// dropDown is not added to the panel; it only serves as the event source.
			dropDown = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
			btnArrow = new JButton();
			java.awt.Image down = UIAdapterUtil.getInstance().getLocalImage("explorer/toolbar/down.png");
			if (down != null) {
				btnArrow.setIcon(new ImageIcon(down));
			}
			// The 18-pixel width matches what getMinWidth adds; the height of 1 is stretched by
			// the border layout.
			btnArrow.setPreferredSize(new Dimension(18, 1));
			btnArrow.addActionListener(e -> fire(this, "arrow"));
			add(btnArrow, BorderLayout.EAST);
		}
	}

	private void fire(Object source, String command) {
		ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
		// Iterating over a copy lets a listener register further listeners during dispatch without
		// a concurrent-modification error.
		for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
			listener.actionPerformed(e);
		}
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public int getMinWidth() {
		int w = btnMain.getPreferredSize().width;
		// A main button of preferred width 60 gives 78 with the arrow and 60 without it.
		return btnArrow == null ? w : w + 18;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Both child buttons follow the panel's state, since disabling the panel alone would not
		// stop their clicks.
		super.setEnabled(enabled);
		btnMain.setEnabled(enabled);
		if (btnArrow != null) {
			btnArrow.setEnabled(enabled);
		}
	}
}
