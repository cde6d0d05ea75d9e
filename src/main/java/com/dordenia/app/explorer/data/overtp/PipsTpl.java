/*
 * Bean for one information-base template loaded into a time period, with its id, name, cmd string
 * and the load time ltime.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.Date;

/**
 * 时间段所载入的信息库模板（载入时间ltime）。
 */
public class PipsTpl {

	private String id;
	private String name;
	private String cmd;
	/**
	 * Date is mutable and both accessors pass the same instance, so changing a Date obtained from
	 * getLtime() also changes this bean.
	 */
	private Date ltime;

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

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public Date getLtime() {
		return ltime;
	}

	public void setLtime(Date ltime) {
		this.ltime = ltime;
	}
}
