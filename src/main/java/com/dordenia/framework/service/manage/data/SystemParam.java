/*
 * Plain data holder for one system parameter row, with a getter and setter per field and no logic.
 * Values are stored exactly as given, so checks such as whether pstatus is "1" are made by the
 * code that reads them.
 */
package com.dordenia.framework.service.manage.data;

import java.util.Date;

/**
 * 系统参数（dordenia_sys.sysinfo）：pname为参数名，pvalue为参数值，premark为附加值，pstatus为"1"时启用
 */
public class SystemParam {

	private String id;
	private String pname;
	private String pcname;
	private String pvalue;
	private String premark;
	private String pstatus;
	/**
	 * pcdate is the only non-string field; its getter returns the stored Date object itself, so
	 * changing that object changes this instance.
	 */
	private Date pcdate;
	private String pcby;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPcname() {
		return pcname;
	}

	public void setPcname(String pcname) {
		this.pcname = pcname;
	}

	public String getPvalue() {
		return pvalue;
	}

	public void setPvalue(String pvalue) {
		this.pvalue = pvalue;
	}

	public String getPremark() {
		return premark;
	}

	public void setPremark(String premark) {
		this.premark = premark;
	}

	public String getPstatus() {
		return pstatus;
	}

	public void setPstatus(String pstatus) {
		this.pstatus = pstatus;
	}

	public Date getPcdate() {
		return pcdate;
	}

	public void setPcdate(Date pcdate) {
		this.pcdate = pcdate;
	}

	public String getPcby() {
		return pcby;
	}

	public void setPcby(String pcby) {
		this.pcby = pcby;
	}
}
