/*
 * Plain JPanel subclass with the default layout, adding no behaviour.
 */
package com.dordenia.framework.widget.basic;

import javax.swing.JPanel;

/**
 * 面板
 */
public class OPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public OPanel() {
		super();
	}
}
