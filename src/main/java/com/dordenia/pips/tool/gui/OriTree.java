/*
 * JTree subclass that starts with a visible root, root handles, angled connecting lines and no
 * model, and carries an arbitrary label object for callers.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Font;

import javax.swing.JTree;

public class OriTree extends JTree {
	protected Object m_oComponentLabel = "OriTree";

	public OriTree() {
		setRootVisible(true);
		setShowsRootHandles(true);
		putClientProperty("JTree.lineStyle", "Angled");
		// setModel(null) leaves the tree empty until a caller installs a real model.
		setModel(null);
		init();
	}

	public OriTree(Object _label) {
		m_oComponentLabel = _label;
		setRootVisible(true);
		setShowsRootHandles(true);
		putClientProperty("JTree.lineStyle", "Angled");
		setModel(null);
		init();
	}

	public void init() {
		setFont(new Font("微软雅黑", Font.PLAIN, 14));
	}

	public void setComponentLabel(Object _label) {
		m_oComponentLabel = _label;
	}

	public Object getComponentLabel() {
		return m_oComponentLabel;
	}

	public void setReadOnly(boolean _readOnly) {
		;
	}
}
