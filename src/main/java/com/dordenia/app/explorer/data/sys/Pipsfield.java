/*
 * Mutable bean describing one information-base field: its names, type and class strings, level,
 * scope, size, a parent reference, a pattern, arcode and description.
 */
package com.dordenia.app.explorer.data.sys;

/**
 * 信息库字段定义。
 */
public class Pipsfield {

	private String pfid;
	private String name;
	private String rname;
	private String sname;
	private String type;
	private String clazz;
	/**
	 * Level and size are primitive ints, so a field loaded without them reads as 0.
	 */
	private int level;
	private String scope;
	private int size;
	/**
	 * Refers to the parent by a String value rather than an object reference, so the bean itself
	 * links to no other Pipsfield; resolving the parent is up to the caller.
	 */
	private String parentfield;
	private String pattern;
	private String arcode;
	private String description;

	public String getPfid() {
		return pfid;
	}

	public void setPfid(String pfid) {
		this.pfid = pfid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getParentfield() {
		return parentfield;
	}

	public void setParentfield(String parentfield) {
		this.parentfield = parentfield;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getArcode() {
		return arcode;
	}

	public void setArcode(String arcode) {
		this.arcode = arcode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
