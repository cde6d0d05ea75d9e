/*
 * Plain mutable bean for one travel-record field of an information-snippet template; it has the
 * same four string properties as the share and use record beans plus dinit.
 */
package com.dordenia.app.explorer.data.istpl;

/**
 * 信息片段模板的流转记录字段定义。
 */
public class Travelrecordtpl {

	private String name;
	private String sname;
	private String dname;
	private String dtype;
	/**
	 * The only property this record bean has beyond the four shared with the share and use record
	 * beans; it is null until set.
	 */
	private String dinit;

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

	public String getDinit() {
		return dinit;
	}

	public void setDinit(String dinit) {
		this.dinit = dinit;
	}
}
