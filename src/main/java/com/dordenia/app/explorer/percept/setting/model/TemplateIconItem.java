/*
 * Data for one cell of the template icon grid, read by OTemplateBlock for its icon and show name;
 * fields start null and the setters store values without checks.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.overtp.Lifefield;

import java.awt.Image;
import java.util.List;

/**
 * 模板图标格中的一项：模板（或生活领域）名、显示名、图标及其生活领域
 */
public class TemplateIconItem {

	private String name;

	private String showName;

	private Image icon;

	private List<Lifefield> listLife;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public List<Lifefield> getListLife() {
		return listLife;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list are seen through this item.
	 */
	public void setListLife(List<Lifefield> listLife) {
		this.listLife = listLife;
	}
}
