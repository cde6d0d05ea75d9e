/*
 * Gives a panel a left-aligned FlowLayout so toolbar controls line up from the left.
 */
package com.dordenia.framework.widget.basic;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * 工具条：放工具按钮、地址框等的横条
 */
public class OToolBar extends JPanel {

	private static final long serialVersionUID = 1L;

	public OToolBar() {
		super(new FlowLayout(FlowLayout.LEFT));
	}
}
