/*
 * Plain JLabel subclass whose constructors only pass through to JLabel.
 */
package com.dordenia.framework.widget.basic;

import javax.swing.JLabel;

/**
 * 标签
 */
public class OLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public OLabel() {
		super();
	}

	public OLabel(String text) {
		super(text);
	}
}
