/*
 * Builds an opaque panel filled with the global "WHITE" colour from UIAdapterUtil, falling back to
 * Color.WHITE when that lookup returns null.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * 背景面板：以界面的浅色背景铺满，放功能区等一组组件
 */
public class OBackPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public OBackPanel() {
		// A null layout leaves children to be placed by explicit bounds.
		this(null);
	}

	public OBackPanel(LayoutManager layout) {
		super(layout);
		Color back = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
		setBackground(back == null ? Color.WHITE : back);
		setOpaque(true);
	}
}
