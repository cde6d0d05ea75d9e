/*
 * Data holder for the configuration of one child node under a perception node: names, description,
 * value, height, child and slice counts, property, cover type, class name, a connect flag and an
 * update time. Int counts start at 0 and the connect flag at false until set.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Date;

/**
 * 感知节点的下级节点配置。
 */
public class Nodeconfig {

	private String id;
	private String name;
	private String sname;
	private String description;
	private String value;
	private int height;
	private int childcount;
	private int iscount;
	private String property;
	private String covertype;
	private String percclazz;
	private boolean connect;
	/**
	 * The Date is stored and returned as the same object, so a caller that changes it changes this
	 * config too.
	 */
	private Date updatedTime;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getChildcount() {
		return childcount;
	}

	public void setChildcount(int childcount) {
		this.childcount = childcount;
	}

	public int getIscount() {
		return iscount;
	}

	public void setIscount(int iscount) {
		this.iscount = iscount;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getCovertype() {
		return covertype;
	}

	public void setCovertype(String covertype) {
		this.covertype = covertype;
	}

	public String getPercclazz() {
		return percclazz;
	}

	public void setPercclazz(String percclazz) {
		this.percclazz = percclazz;
	}

	public boolean isConnect() {
		return connect;
	}

	public void setConnect(boolean connect) {
		this.connect = connect;
	}

	public Date getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}
}
