/*
 * Panel base whose delegate comes from UIManager under getUIClassID; it also holds an untyped
 * model and a resizable flag.
 */
package com.dordenia.framework.widget.basic;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * 自绘组件的基类：外观由UIManager按getUIClassID取得
 */
public class OComponent extends JPanel {

	private static final long serialVersionUID = 1L;

	private Object model;

	private boolean resizable = true;

	public OComponent() {
		updateUI();
	}

	@Override
	public void updateUI() {
		// Skips the lookup when no UI class is registered for the ID, keeping whatever delegate
		// the panel already has.
		if (UIManager.get(getUIClassID()) != null) {
			setUI(UIManager.getUI(this));
		}
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public Object getModel() {
		return model;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}
}
