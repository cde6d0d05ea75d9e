/*
 * Keeps one path per dimension in its model and shows one toggle button per dimension, plus a
 * label with the chosen dimension's path. setPath and clearData change the model and rebuild the
 * buttons. Pressing a button updates the label and lets the model notify its switch listeners;
 * clicking the label notifies the mouse listeners.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseEvent;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseListener;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * 路径切换按钮：每个维度（生活内容、信息类别、语义概念）一个切换按钮，旁边显示该维度下的路径；
 * 切换时通知模型的监听者
 */
public class OPercPathSwitchButton extends JPanel {

	private static final long serialVersionUID = 1L;

	private OPercPathSwitchButtonModel buttonModel = new OPercPathSwitchButtonModel();
	private JPanel dims = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private JLabel pathLabel = new JLabel();
	private ButtonGroup group = new ButtonGroup();
	private List<OPathSwitchButtonMouseListener> mouseListeners = new ArrayList<OPathSwitchButtonMouseListener>();

	public OPercPathSwitchButton() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
		setOpaque(false);
		dims.setOpaque(false);
		add(dims);
		add(pathLabel);
		pathLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				OPathSwitchButtonMouseEvent event = new OPathSwitchButtonMouseEvent(OPercPathSwitchButton.this);
				// Iterates over a copy, so listeners may add or remove listeners while they are
				// being notified.
				for (OPathSwitchButtonMouseListener listener : new ArrayList<OPathSwitchButtonMouseListener>(mouseListeners)) {
					listener.mouseClick(event);
				}
			}
		});
	}

	public OPercPathSwitchButtonModel getButtonModel() {
		return buttonModel;
	}

	/**
	 * 设置某一维度下的路径（路径为空的维度不显示）
	 */
	public void setPath(String dim, String path) {
		if (path == null || path.isEmpty()) {
			// A null or empty path leaves the model and the buttons untouched.
			return;
		}
		buttonModel.setPath(dim, path);
		rebuild();
	}

	public void clearData() {
		buttonModel.clear();
		rebuild();
	}

	private void rebuild() {
		dims.removeAll();
		// A fresh group is needed because the old buttons were removed; reusing the old group
		// would keep them in mutual exclusion with the new ones.
		group = new ButtonGroup();
		String current = buttonModel.getDefault();
		for (Map.Entry<String, String> entry : buttonModel.getPathes().entrySet()) {
			final String dim = entry.getKey();
			// The button shows the first two characters of the dimension name, so each name needs
			// at least two characters; the full name goes in the tooltip.
			JToggleButton btn = new JToggleButton(dim.substring(0, 2));
			btn.setToolTipText(dim);
			// Rebuilt buttons copy the panel's enabled state, and setEnabled pushes that state to
			// existing buttons.
			btn.setEnabled(isEnabled());
			btn.setSelected(dim.equals(current));
			btn.addActionListener(e -> {
				pathLabel.setText(buttonModel.getPath(dim));
				// switchTo records this dimension as the model's default, so the next rebuild
				// keeps it selected.
				buttonModel.switchTo(OPercPathSwitchButton.this, dim);
			});
			group.add(btn);
			dims.add(btn);
		}
		pathLabel.setText(current == null ? "" : buttonModel.getPath(current));
		revalidate();
		repaint();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (java.awt.Component c : dims.getComponents()) {
			c.setEnabled(enabled);
		}
	}

	public void addOPathSwitchButtonMouseListener(OPathSwitchButtonMouseListener listener) {
		mouseListeners.add(listener);
	}
}
