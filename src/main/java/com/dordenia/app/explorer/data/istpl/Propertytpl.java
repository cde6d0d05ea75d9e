/*
 * Holds one property definition of an information-snippet template as a plain mutable bean with no
 * logic; each field starts null or false and changes only through its setter, which stores the
 * value without checks.
 */
package com.dordenia.app.explorer.data.istpl;

/**
 * 信息片段模板的属性字段定义。
 */
public class Propertytpl {

	private String name;
	private String sname;
	private String dname;
	private String dtype;
	private String domain;
	/**
	 * Read through isIslist(), the JavaBeans getter form for a boolean, so introspection-based
	 * tools see the property as islist.
	 */
	private boolean islist;
	/**
	 * Stays false until setValid(true) is called, so a bean filled without this value reports
	 * isValid() as false.
	 */
	private boolean valid;
	private String valmethod;
	private String valrule;
	private String valtype;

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

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isIslist() {
		return islist;
	}

	public void setIslist(boolean islist) {
		this.islist = islist;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getValmethod() {
		return valmethod;
	}

	public void setValmethod(String valmethod) {
		this.valmethod = valmethod;
	}

	public String getValrule() {
		return valrule;
	}

	public void setValrule(String valrule) {
		this.valrule = valrule;
	}

	public String getValtype() {
		return valtype;
	}

	public void setValtype(String valtype) {
		this.valtype = valtype;
	}
}
