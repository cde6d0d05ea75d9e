/*
 * A fixed-size internal frame that cannot be maximised and whose yes button is relabelled as
 * clear. It supplies a panel for the empty state and, as a ChangeListener, re-lays out and
 * repaints its work pane whenever a source it is registered on fires.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.internalframe.ONormalFrame;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 消息列表窗口："清空"按钮删除列出的全部消息；分组面板变化时刷新
 */
public class MessageListFrame extends ONormalFrame implements ChangeListener {

	private static final long serialVersionUID = 1L;

	public MessageListFrame(int width, int height) {
		super("消息中心", "MessageListFrame", true, new boolean[] { true, false, true });
		getBtnYes().setText("清空");
		setMaximizable(false);
		setSize(width, height);
	}

	/**
	 * 没有消息时显示的面板
	 */
	public JComponent noMessagePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		JLabel label = new JLabel("没有消息", SwingConstants.CENTER);
		label.setFont(adapter.getGlobalFont("BODY_FONT"));
		panel.add(label, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Revalidate comes before repaint so the work pane lays out changed preferred sizes before it
	 * draws.
	 */
	public void stateChanged(ChangeEvent e) {
		getWorkpane().revalidate();
		getWorkpane().repaint();
	}
}
