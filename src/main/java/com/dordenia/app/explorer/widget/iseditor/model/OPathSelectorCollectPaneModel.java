/*
 * Holds the data of the path selector's history pane: the displayed items and their history paths,
 * the item height and fixed shadow sizes. The setters replace null with an empty list, so neither
 * getter returns null.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径选择器历史面板的数据：显示项与其对应的历史路径（两表一一对应）、项高与阴影尺寸
 */
public class OPathSelectorCollectPaneModel {

	/**
	 * Kept in step with historyPathes by index, and nothing here makes the two lists the same
	 * length.
	 */
	private List<OInnerObject> collections = new ArrayList<OInnerObject>();

	private List<String> historyPathes = new ArrayList<String>();

	private int itemHeight;

	/**
	 * Both shadow values are fixed at 2 and have no setter.
	 */
	private int shadowInstance = 2;

	private int shadowSize = 2;

	public OPathSelectorCollectPaneModel() {
		// A missing or non-positive configured height falls back to 26 pixels.
		itemHeight = UIAdapterUtil.getInstance().getLocalBaseSize("OPATHSELECTOR_MENUITEM_HEIGHT");
		if (itemHeight <= 0) {
			itemHeight = 26;
		}
	}

	public List<OInnerObject> getCollections() {
		return collections;
	}

	public void setCollections(List<OInnerObject> collections) {
		this.collections = collections == null ? new ArrayList<OInnerObject>() : collections;
	}

	public List<String> getHistoryPathes() {
		return historyPathes;
	}

	public void setHistoryPathes(List<String> historyPathes) {
		this.historyPathes = historyPathes == null ? new ArrayList<String>() : historyPathes;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getShadowInstance() {
		return shadowInstance;
	}

	public int getShadowSize() {
		return shadowSize;
	}
}
