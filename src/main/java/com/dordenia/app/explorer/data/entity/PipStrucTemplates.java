/*
 * Data holder for a template of an information-base structure: id, name, description, priority and
 * a value, all kept as strings.
 */
package com.dordenia.app.explorer.data.entity;

/**
 * 信息库结构模板。
 */
public class PipStrucTemplates {

	private String id;
	private String name;
	private String desc;
	/**
	 * Held as a String, so comparing priorities compares text rather than numbers.
	 */
	private String priority;
	private String val;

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
