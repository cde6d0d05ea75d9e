/*
 * Abstract layered area whose subclasses reload snippet data through loadData.
 */
package com.dordenia.app.explorer.percept.view;

import javax.swing.JLayeredPane;

/**
 * 资源管理器中展示信息片数据的区域
 */
public abstract class DataShowPanel extends JLayeredPane {

	private static final long serialVersionUID = 1L;

	/**
	 * 按当前模型重新装载数据
	 */
	public abstract void loadData(Object obj);
}
