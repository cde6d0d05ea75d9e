/*
 * Base for settings pages. It keeps the page id and routes Swing layout into the subclass's manual
 * reLayout.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.framework.setting.base.view.OSettingBasePane;

/**
 * 设置应用中各设置页的基类。子类建组件（initComponents），算尺寸并加入页中（calParameters），
 * 按页宽摆放组件（reLayout，页大小变化时调用）。
 */
public abstract class BaseSettingPage extends OSettingBasePane {

	private static final long serialVersionUID = 1L;

	private String id;

	public BaseSettingPage(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public abstract void initComponents();

	public abstract void calParameters();

	/**
	 * 组件加入后排一次版
	 */
	public void addComponents() {
		reLayout();
		repaint();
	}

	protected abstract void reLayout();

	/**
	 * Overriding doLayout makes every size change run reLayout again, because the pages use a null
	 * layout and place components themselves.
	 */
	@Override
	public void doLayout() {
		reLayout();
	}
}
