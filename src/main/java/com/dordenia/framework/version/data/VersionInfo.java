/*
 * Plain holder for one installed version record: a name and an install time set through setters.
 * The Date is stored as passed, not copied.
 */
package com.dordenia.framework.version.data;

import java.util.Date;

/**
 * 已安装的版本（dordenia_sys.version_install）
 */
public class VersionInfo {

	private String name;
	private Date installTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getInstallTime() {
		return installTime;
	}

	public void setInstallTime(Date installTime) {
		this.installTime = installTime;
	}
}
