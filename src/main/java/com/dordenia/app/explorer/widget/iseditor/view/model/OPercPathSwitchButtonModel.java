/*
 * Maps dimension names to paths in insertion order and remembers a default, which may be a
 * dimension name or a path. switchTo tells the switch listeners the path stored for a dimension.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 路径切换按钮的数据：各维度（生活、信息类别、语义）下的路径，当前选中的维度与标题
 */
public class OPercPathSwitchButtonModel {

	public static final String LIFE = "生活内容";
	public static final String INFORMATION = "信息类别";
	public static final String SEMANTIC = "语义概念";

	private String title;
	private String defaultDim;
	/**
	 * LinkedHashMap keeps insertion order, which sets both the button order and the fallback
	 * default.
	 */
	private Map<String, String> pathes = new LinkedHashMap<String, String>();
	private List<OPercPathSwitchListener> listeners = new ArrayList<OPercPathSwitchListener>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 默认显示的路径：可为维度名，也可为某一维度下的完整路径
	 */
	public void setDefault(String value) {
		this.defaultDim = value;
	}

	public String getDefault() {
		if (defaultDim != null) {
			for (String dim : pathes.keySet()) {
				// A value matches a dimension by equal name, by starting with the name, or by
				// equalling the stored path; the first match in insertion order wins.
				if (defaultDim.equals(dim) || defaultDim.startsWith(dim) || defaultDim.equals(pathes.get(dim))) {
					return dim;
				}
			}
		}
		// Without a match, the first dimension added is used; the result is null when there are no
		// dimensions.
		return pathes.isEmpty() ? null : pathes.keySet().iterator().next();
	}

	public void setPath(String dim, String path) {
		pathes.put(dim, path);
	}

	public String getPath(String dim) {
		return pathes.get(dim);
	}

	public Map<String, String> getPathes() {
		return pathes;
	}

	public void clear() {
		pathes.clear();
	}

	public void addPathSwitchListener(OPercPathSwitchListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removePathSwitchListener(OPercPathSwitchListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 切换到某一维度，通知监听者该维度下的路径
	 */
	public void switchTo(Object source, String dim) {
		this.defaultDim = dim;
		// The event carries the path stored for dim, which is null if the dimension is unknown.
		OPercPathSwitchEvent e = new OPercPathSwitchEvent(source, pathes.get(dim));
		for (OPercPathSwitchListener listener : new ArrayList<OPercPathSwitchListener>(listeners)) {
			listener.pathSwitch(e);
		}
	}
}
