/*
 * Tabbed pane whose tabs, apart from the one inserted at index 0, get a header with the title
 * label and a flat × button; pressing the button removes that tab. The override sits on insertTab,
 * so tabs added through addTab are handled as well.
 */
package com.dordenia.client.tool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 每个标签页带关闭按钮（×）的标签面板；第一个标签页（输出）没有关闭按钮。
 */
public class CloseTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	@Override
	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		// A tab inserted at index 0 keeps the default header and so cannot be closed from it.
		if (index > 0) {
			setTabComponentAt(index, new TabHead(title));
		}
	}

	/** 标签头：标题加关闭按钮 */
	private class TabHead extends JPanel implements ActionListener {

		private static final long serialVersionUID = 1L;

		TabHead(String title) {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			JLabel label = new JLabel(title);
			// The header label uses the pane's font, so it matches untouched tab titles.
			label.setFont(CloseTabbedPane.this.getFont());
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			add(label);
			JButton close = new JButton("×");
			close.setToolTipText("关闭");
			close.setPreferredSize(new Dimension(17, 17));
			close.setMargin(new java.awt.Insets(0, 0, 0, 0));
			close.setBorderPainted(false);
			close.setContentAreaFilled(false);
			close.setFocusable(false);
			close.addActionListener(this);
			add(close);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The index is looked up at click time because it shifts as tabs are removed; -1
			// (header no longer in the pane) and 0 are ignored.
			int idx = indexOfTabComponent(this);
			if (idx > 0) {
				removeTabAt(idx);
			}
		}
	}
}
