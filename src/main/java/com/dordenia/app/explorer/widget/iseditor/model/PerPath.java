/*
 * Holds a tree node's full path and display name, plus a flag recording whether its children have
 * been loaded. toString returns the name so that renderers using toString show it.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

/**
 * 信息库树节点的数据：完整路径与显示名，子节点是否已载入
 */
public class PerPath {

	private String path;
	private String name;
	/**
	 * False until a caller sets it after loading the children.
	 */
	private boolean isInit;

	public PerPath(String path, String name) {
		this.path = path;
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public boolean isIsInit() {
		return isInit;
	}

	public void setIsInit(boolean isInit) {
		this.isInit = isInit;
	}

	@Override
	public String toString() {
		return name;
	}
}
