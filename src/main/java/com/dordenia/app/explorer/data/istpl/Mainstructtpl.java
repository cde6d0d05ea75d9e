/*
 * Template definition of one main-structure field of an information slice, with data type, format,
 * style, size, initial value, annotation settings, class, description, domain, level, pattern,
 * parent field, scope and type. The class comment says a field whose dtype is list or object has
 * sub-fields in children, so a template forms a tree of these objects. Code walking that tree
 * recurses through getChildren.
 */
package com.dordenia.app.explorer.data.istpl;

import java.util.List;

/**
 * 信息片段模板的主结构字段定义；dtype为list或object时含下级字段。
 */
public class Mainstructtpl {

	private String name;
	private String sname;
	private String dname;
	private String dtype;
	private String dformat;
	private String dstyle;
	/**
	 * Plain int, so an unset size reads as 0.
	 */
	private int dsize;
	private String dinit;
	private String danno;
	private String annotype;
	private String clazz;
	private String desc;
	private String domain;
	private String level;
	private String pattern;
	private String pfield;
	private String scope;
	private String type;
	/**
	 * Null by default rather than empty, so code walking the tree must check for null before
	 * iterating a leaf field.
	 */
	private List<Mainstructtpl> children;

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

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getDformat() {
		return dformat;
	}

	public void setDformat(String dformat) {
		this.dformat = dformat;
	}

	public String getDstyle() {
		return dstyle;
	}

	public void setDstyle(String dstyle) {
		this.dstyle = dstyle;
	}

	public int getDsize() {
		return dsize;
	}

	public void setDsize(int dsize) {
		this.dsize = dsize;
	}

	public String getDinit() {
		return dinit;
	}

	public void setDinit(String dinit) {
		this.dinit = dinit;
	}

	public String getDanno() {
		return danno;
	}

	public void setDanno(String danno) {
		this.danno = danno;
	}

	public String getAnnotype() {
		return annotype;
	}

	public void setAnnotype(String annotype) {
		this.annotype = annotype;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getPfield() {
		return pfield;
	}

	public void setPfield(String pfield) {
		this.pfield = pfield;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Mainstructtpl> getChildren() {
		return children;
	}

	public void setChildren(List<Mainstructtpl> children) {
		this.children = children;
	}
}
