/*
 * Holds the title and items of a group list and notifies ChangeListeners once after each title,
 * items or selection change.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.widget.basic.element.ISViewItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 信息片段组列表的数据：标题、各项及选中项（同时只选中一项）
 */
public class OISGroupListModel {

	private String title = "";

	private List<ISViewItem> items = new ArrayList<ISViewItem>();

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		fireChanged();
	}

	public List<ISViewItem> getItems() {
		return items;
	}

	public void setItems(List<ISViewItem> items) {
		// The given list is stored as is, not copied, so later edits the caller makes to it show
		// up here without any event.
		this.items = items == null ? new ArrayList<ISViewItem>() : items;
		fireChanged();
	}

	/**
	 * 选中item，其余项取消选中
	 */
	public void selectItem(ISViewItem item) {
		for (ISViewItem i : items) {
			// Compares by reference; passing null or an item that is not in the list clears every
			// selection.
			i.setSelected(i == item);
		}
		fireChanged();
	}

	public ISViewItem getSelectedItem() {
		for (ISViewItem i : items) {
			if (i.getSelected()) {
				return i;
			}
		}
		return null;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	private void fireChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// Iterates a copy, so a listener may add listeners during notification.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(e);
		}
	}
}
