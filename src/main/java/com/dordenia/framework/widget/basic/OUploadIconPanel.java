/*
 * Creates a transparent panel with no layout manager, so each child must be placed with setBounds.
 */
package com.dordenia.framework.widget.basic;

import javax.swing.JPanel;

/**
 * 上传头像的面板
 */
public class OUploadIconPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public OUploadIconPanel() {
		setOpaque(false);
		setLayout(null);
	}
}
