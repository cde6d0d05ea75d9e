/*
 * Transparent container for positioning desktop items by absolute bounds. It keeps a
 * back-reference to the owning desktop view for its children.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.view.ODeskTopView;

/**
 * 桌面上放快捷方式、用户头像和用户名的透明区域
 */
public class OAppAreaPanel extends DordeniaBasePanel {

	private static final long serialVersionUID = 1L;

	private ODeskTopView deskTopView;

	public OAppAreaPanel(ODeskTopView deskTopView) {
		this.deskTopView = deskTopView;
		// With a null layout, each child must be given explicit bounds or it stays invisible at
		// zero size.
		setLayout(null);
		setOpaque(false);
	}

	public ODeskTopView getDeskTopView() {
		return deskTopView;
	}
}
