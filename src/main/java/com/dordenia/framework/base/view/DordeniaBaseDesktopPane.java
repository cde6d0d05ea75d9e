/*
 * Desktop for internal frames where minimizing a frame only hides it, so no icon appears on the
 * desktop, and restoring it shows it again. With no layout manager, each frame keeps the bounds it
 * is given.
 */
package com.dordenia.framework.base.view;

import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * 桌面层基类，内部窗口在其上打开。最小化的窗口隐藏到任务栏（不在桌面上留图标）
 */
public class DordeniaBaseDesktopPane extends JDesktopPane {

	private static final long serialVersionUID = 1L;

	public DordeniaBaseDesktopPane() {
		setLayout(null);
		setDesktopManager(new DefaultDesktopManager() {
			private static final long serialVersionUID = 1L;

			@Override
			public void iconifyFrame(JInternalFrame f) {
				f.setVisible(false);
			}

			@Override
			public void deiconifyFrame(JInternalFrame f) {
				f.setVisible(true);
			}
		});
	}
}
