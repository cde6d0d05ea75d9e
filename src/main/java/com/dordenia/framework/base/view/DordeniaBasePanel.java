/*
 * Panel that records child components with their bounds and places them later: setCompParams
 * records an entry, addComponents applies each recorded Rectangle and adds the component, and
 * clearMapComponents takes them off again. The screen width and height are copied from
 * UIAdapterUtil when the panel is built.
 */
package com.dordenia.framework.base.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 面板基类：记录子组件及其位置，addComponents按记录的位置放置
 */
public class DordeniaBasePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected UIAdapterUtil uIAdapterUtil;

	protected int screenWidth;

	protected int screenHeight;

	/**
	 * 组件与位置，保持加入顺序
	 */
	private Map<JComponent, Object> compMap = new LinkedHashMap<JComponent, Object>();

	public DordeniaBasePanel() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		screenWidth = uIAdapterUtil.screenWidth;
		screenHeight = uIAdapterUtil.screenHeight;
	}

	/**
	 * 记录组件的位置
	 */
	public void setCompParams(JComponent comp, Rectangle rect) {
		compMap.put(comp, rect);
	}

	public Map<JComponent, Object> getCompMap() {
		return compMap;
	}

	/**
	 * 清除记录的组件，并从面板上移除
	 */
	public void clearMapComponents() {
		for (JComponent comp : compMap.keySet()) {
			remove(comp);
		}
		compMap.clear();
	}

	/**
	 * 按记录的位置加入各组件
	 */
	public void addComponents() {
		for (Map.Entry<JComponent, Object> entry : compMap.entrySet()) {
			// A value that is not a Rectangle is added without setting bounds.
			if (entry.getValue() instanceof Rectangle) {
				entry.getKey().setBounds((Rectangle) entry.getValue());
			}
			add(entry.getKey());
		}
	}
}
