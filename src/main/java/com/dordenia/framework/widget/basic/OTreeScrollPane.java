/*
 * Sets up a borderless scroll pane for a tree view, scrolling 16 pixels per unit step.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * 树用的滚动面板：无边框，滚动条细一些
 */
public class OTreeScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public OTreeScrollPane(Component view) {
		super(view);
		setBorder(null);
		getVerticalScrollBar().setUnitIncrement(16);
	}
}
