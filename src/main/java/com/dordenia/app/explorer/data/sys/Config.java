/*
 * Mutable bean for one information-base configuration entry; value is kept as a String, so any
 * typed reading of it happens outside this class.
 */
package com.dordenia.app.explorer.data.sys;

/**
 * 信息库配置项。
 */
public class Config {

	private String id;
	private String name;
	private String sname;
	private String value;
	private String description;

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

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
