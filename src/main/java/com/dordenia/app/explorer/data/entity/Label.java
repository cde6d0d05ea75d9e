/*
 * Information-slice label with an id, a name and a boolean flag that the class comment calls
 * system-label; toString returns the name.
 */
package com.dordenia.app.explorer.data.entity;

/**
 * 信息片段标签（节点下的分类页）。type为true时是系统标签。
 */
public class Label {

	private String id;
	private String name;
	private boolean type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	/**
	 * 标签以名称示人（页签、比较均用名称）。
	 */
	public String toString() {
		// Returns null when no name has been set.
		return name;
	}
}
