package com.dordenia.framework.widget.basic;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * 基础面板：透明、不带布局，子类自行在setBounds中摆放组件
 */
public class BasePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public BasePanel() {
		super(null);
		setOpaque(false);
	}

	public BasePanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
}
