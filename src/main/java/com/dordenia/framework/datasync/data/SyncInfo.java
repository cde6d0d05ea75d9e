/*
 * Plain holder for the local synchronization id and the user it belongs to, one row of the
 * sync-info table.
 */
package com.dordenia.framework.datasync.data;

/**
 * 本机同步标识与用户（dordenia_sys.datasync_syncinfo）。
 */
public class SyncInfo {

	private String syncid;
	private String userid;

	public String getSyncid() {
		return syncid;
	}

	public void setSyncid(String syncid) {
		this.syncid = syncid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
