/*
 * Sets up a word-wrapping multi-line text area with the global body font and a thin line border
 * around 2-pixel vertical and 4-pixel horizontal padding.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * 多行文字输入框：细边框、自动换行
 */
public class OTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	public OTextArea() {
		super();
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// When the global SOFT_BLUE color is missing, the border falls back to gray.
		Color border = adapter.getGlobalColor("SOFT_BLUE");
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(border == null ? Color.GRAY : border),
				BorderFactory.createEmptyBorder(2, 4, 2, 4)));
		setFont(adapter.getGlobalFont("BODY_FONT"));
		setLineWrap(true);
		setWrapStyleWord(true);
	}
}
