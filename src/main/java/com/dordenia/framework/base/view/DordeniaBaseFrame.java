/*
 * Main window base class that makes firePropertyChange public, so code outside the frame's class
 * hierarchy can fire property changes on it.
 */
package com.dordenia.framework.base.view;

import javax.swing.JFrame;

/**
 * 主窗口基类
 */
public class DordeniaBaseFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	@Override
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		super.firePropertyChange(propertyName, oldValue, newValue);
	}
}
