/*
 * Desktop layer that keeps one OSessionPanel stretched over its whole area on the frame-content
 * layer. Components added on higher layers, such as dialogs, paint above it.
 */
package com.dordenia.framework.session.view;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JLayeredPane;

/**
 * 登录与锁定画面所在的桌面层，登录面板铺满整层；重置密码等对话框在其上打开
 */
public class OSessionDesktopPane extends DordeniaBaseDesktopPane {

	private static final long serialVersionUID = 1L;

	private OSessionPanel sessionPanel;

	public OSessionDesktopPane() {
		setOpaque(false);
		sessionPanel = new OSessionPanel();
		// The custom layout reports zero preferred and minimum sizes, so the pane's size comes
		// from its parent. Each layout pass resizes only the session panel; anything else added
		// keeps the bounds it was given.
		setLayout(new LayoutManager() {
			public void addLayoutComponent(String name, Component comp) {
			}

			public void removeLayoutComponent(Component comp) {
			}

			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(0, 0);
			}

			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension(0, 0);
			}

			public void layoutContainer(Container parent) {
				sessionPanel.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			}
		});
		// FRAME_CONTENT_LAYER is a low layer, so components added on the default layer or higher
		// appear above the session panel.
		add(sessionPanel, Integer.valueOf(JLayeredPane.FRAME_CONTENT_LAYER.intValue()));
	}

	/**
	 * Resizing the panel here too keeps it matching right after setBounds, before any layout pass
	 * has run.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		sessionPanel.setBounds(0, 0, width, height);
	}

	public OSessionPanel getSessionPanel() {
		return sessionPanel;
	}
}
