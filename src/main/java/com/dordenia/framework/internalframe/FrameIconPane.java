/*
 * Keeps one toggle button per internal frame in a left-aligned flow, in the order frames were
 * added. `addFrame` and `removeFrame` are package-private, for the frame management code to call.
 * Clicking a button brings a minimized or background frame forward. Clicking the button of the
 * selected frame minimizes it instead.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * 任务栏上的窗口条：每个打开的窗口一个按钮，点击在还原/最前与最小化之间切换
 */
public class FrameIconPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * A `LinkedHashMap` keeps the buttons in insertion order and lets `removeFrame` find a frame's
	 * button.
	 */
	private final Map<OBaseFrame, JToggleButton> buttons = new LinkedHashMap<OBaseFrame, JToggleButton>();

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public FrameIconPane() {
		setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT, adapter.getGlobalBaseSize("SPACING"), 2));
	}

	void addFrame(final OBaseFrame frame) {
		// Adding a frame twice has no effect, so each frame gets exactly one button.
		if (buttons.containsKey(frame)) {
			return;
		}
		final JToggleButton btn = new JToggleButton(frame.getTitle(), frame.getFrameIcon());
		btn.setFocusable(false);
		btn.setToolTipText(frame.getTitle());
		btn.setFont(adapter.getGlobalFont("BODY_FONT"));
		btn.setBorder(BorderFactory.createLineBorder(new Color(170, 178, 199)));
		btn.setContentAreaFilled(false);
		// The button height is the taskbar height minus 8, but at least 16 (for example, 30 gives
		// 22). The width is four taskbar heights.
		int h = Math.max(adapter.getGlobalBaseSize("TASKBAR_HEIGHT") - 8, 16);
		btn.setPreferredSize(new java.awt.Dimension(adapter.getGlobalBaseSize("TASKBAR_HEIGHT") * 4, h));
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A minimized frame, or one that is not selected, is activated. Otherwise the
				// selected frame is minimized, and a veto leaves it unchanged.
				if (frame.isIcon() || !frame.isSelected()) {
					frame.active();
				} else {
					try {
						frame.setIcon(true);
					} catch (PropertyVetoException ex) {
						// 不能最小化时保持原样
					}
				}
			}
		});
		buttons.put(frame, btn);
		add(btn);
		revalidate();
		repaint();
	}

	void removeFrame(OBaseFrame frame) {
		// Removing a frame that has no button does nothing.
		JToggleButton btn = buttons.remove(frame);
		if (btn != null) {
			remove(btn);
			revalidate();
			repaint();
		}
	}

	/**
	 * 窗口条上的窗口数
	 */
	public int getFrameCount() {
		return buttons.size();
	}
}
