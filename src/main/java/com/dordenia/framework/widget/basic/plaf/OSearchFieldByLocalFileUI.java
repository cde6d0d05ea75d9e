/*
 * Variant of OSearchFieldUI that only swaps the two color hooks, giving a white background at
 * alpha 220 of 255 and a plain white border.
 */
package com.dordenia.framework.widget.basic.plaf;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * 文件选择窗口工具条上的搜索框：半透明白底，放在蓝色工具条上
 */
public class OSearchFieldByLocalFileUI extends OSearchFieldUI {

	public static ComponentUI createUI(JComponent c) {
		return new OSearchFieldByLocalFileUI();
	}

	@Override
	protected Color backgroundColor() {
		return new Color(255, 255, 255, 220);
	}

	@Override
	protected Color borderColor() {
		return new Color(255, 255, 255);
	}
}
