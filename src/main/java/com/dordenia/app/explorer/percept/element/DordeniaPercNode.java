/*
 * Plain data holder for one percept node, filled and read only through its setters and getters;
 * nothing is validated or derived, so a null path, name, addition or date and any int count, even
 * a negative one, is stored and returned exactly as given.
 */
package com.dordenia.app.explorer.percept.element;

import java.util.Date;

/**
 * 导航圆上的一个感知节点：完整路径、显示名、图标附加路径、子节点数、信息片数与更新时间
 */
public class DordeniaPercNode {

	private String path;

	private String name;

	/** 图标路径的附加部分：维度英文名/名称编码 */
	private String addition;

	private int childCount;

	private int iscount;

	private Date updatedtime;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddition() {
		return addition;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getIscount() {
		return iscount;
	}

	public void setIscount(int iscount) {
		this.iscount = iscount;
	}

	public Date getUpdatedtime() {
		return updatedtime;
	}

	/**
	 * Stores the caller's Date object itself, so a later change to that Date also changes this
	 * node's time.
	 */
	public void setUpdatedtime(Date updatedtime) {
		this.updatedtime = updatedtime;
	}
}
