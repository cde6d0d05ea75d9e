/*
 * Event carrying a string change type and the object that fired it. Listeners such as UpdInstall
 * tell types apart by string equality.
 */
package com.dordenia.framework.sysupd.event;

import java.util.EventObject;

/**
 * 在线升级的状态变化：download_success、download_error、download_ready（安装包已在本机）、install_ready
 */
public class SysUpdChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String changeType;

	public SysUpdChangeEvent(Object source, String changeType) {
		super(source);
		this.changeType = changeType;
	}

	public String getChangeType() {
		return changeType;
	}
}
