/*
 * Transparent base panel for settings pages; doBeforeClosed is an empty hook for subclasses to
 * override.
 */
package com.dordenia.framework.setting.base.view;

import javax.swing.JPanel;

/**
 * 设置页的基类：设置窗口关闭前调用doBeforeClosed，子类在其中保存未保存的设置
 */
public class OSettingBasePane extends JPanel {

	private static final long serialVersionUID = 1L;

	public OSettingBasePane() {
		setOpaque(false);
	}

	public void doBeforeClosed() {
	}
}
