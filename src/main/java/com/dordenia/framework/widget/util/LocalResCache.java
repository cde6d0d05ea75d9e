/*
 * Singleton, created on first use, that hands out one shared JToolTip styled from the global font
 * and colors.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;

/**
 * 组件共用的本地资源缓存（提示框）
 */
public class LocalResCache {

	private static LocalResCache instance;

	private JToolTip tip;

	public synchronized static LocalResCache getInstance() {
		if (instance == null) {
			instance = new LocalResCache();
		}
		return instance;
	}

	/**
	 * 共用的提示框
	 */
	public JToolTip getTip() {
		// Built on the first request and reused after, so a style change made by one caller is
		// seen by all; unlike getInstance, this method is not synchronized.
		if (tip == null) {
			UIAdapterUtil adapter = UIAdapterUtil.getInstance();
			tip = new JToolTip();
			tip.setFont(adapter.getGlobalFont("SMALL_TIP_FONT"));
			tip.setBackground(adapter.getGlobalColor("WHITE"));
			tip.setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
			tip.setBorder(BorderFactory.createLineBorder(adapter.getGlobalColor("SOFT_BLUE")));
		}
		return tip;
	}
}
