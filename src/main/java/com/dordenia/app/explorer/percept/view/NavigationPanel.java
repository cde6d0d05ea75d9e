/*
 * Abstract navigation component; subclasses implement navigate, receiving the old and new paths
 * together in one string map.
 */
package com.dordenia.app.explorer.percept.view;

import java.util.HashMap;

import javax.swing.JComponent;

/**
 * 资源管理器中感知结构的导航区域
 */
public abstract class NavigationPanel extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 从旧路径切换到新路径
	 * 
	 * @param message oldValue为旧路径，newValue为新路径
	 */
	public abstract void navigate(HashMap<String, String> message);
}
