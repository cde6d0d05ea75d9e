/*
 * A JPanel made transparent in both constructors so its parent shows through. The no-argument
 * constructor passes a null layout, which leaves child placement to explicit bounds. The three
 * build hooks are empty here and run only when some caller invokes them.
 */
package com.dordenia.framework.widget.basic;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * 基础面板：透明、不带布局，子类自行在setBounds中摆放组件。
 * initComponents、calParameters、addComponents为子类按需覆盖的建立步骤（基类构造时不调用）；
 * 缺省宽高取首选尺寸。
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

	public void initComponents() {
	}

	public void calParameters() {
	}

	public void addComponents() {
	}

	public int getDefaultHeight() {
		return getPreferredSize().height;
	}

	public int getDefaultWidth() {
		return getPreferredSize().width;
	}
}
