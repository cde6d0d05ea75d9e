/*
 * A plain mutable holder for one grouped-list entry: its wrapped value, title, icon and selection
 * flag. ISGroupSelectionEvent carries it to listeners.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;

/**
 * 分组列表中的一项：包裹的值对象、标题、图标与是否选中
 */
public class ISViewItem {

	private Object object;
	private String title;
	private Image icon;
	private boolean selected;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
