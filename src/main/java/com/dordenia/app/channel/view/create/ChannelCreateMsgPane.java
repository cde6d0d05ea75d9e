/*
 * Tabbed area for new messages: each added component gets a tab with a localized title and a close
 * button, and becomes the selected tab.
 */
package com.dordenia.app.channel.view.create;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 写邮件的页签区：每个新邮件一个页签，页签上的×关闭它。
 */
public class ChannelCreateMsgPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/** 加一个写邮件页签并选中它 */
	public void addTab(Component comp) {
		String title = UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg");
		// The plain string title is still set, though the custom header below is what is
		// displayed.
		addTab(title, comp);
		JPanel head = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		head.setOpaque(false);
		head.add(new JLabel(title));
		JButton close = new JButton("×");
		close.setToolTipText("关闭");
		close.setBorderPainted(false);
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		// Removing by component rather than by index keeps the right tab closing after other tabs
		// have been closed.
		close.addActionListener(e -> remove(comp));
		head.add(close);
		setTabComponentAt(indexOfComponent(comp), head);
		setSelectedComponent(comp);
		// Makes the pane visible in case it was hidden.
		setVisible(true);
	}
}
