/*
 * Holds one row of the synced counter for a module and a peer. MobileAgent looks it up by moduleId
 * and syncId. It stores in syncCount the highest update count the peer has taken, so the next sync
 * sends only newer update records.
 */
package com.dordenia.framework.datasync.data;

import java.util.Date;

/**
 * 模块与同步端的已同步计数（dordenia_sys.datasync_synccount）。
 */
public class SyncCounter {

	private String id;
	private String moduleId;
	private String syncId;
	private Date updateTime;
	private int syncCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getSyncId() {
		return syncId;
	}

	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public int getSyncCount() {
		return syncCount;
	}

	public void setSyncCount(int syncCount) {
		this.syncCount = syncCount;
	}
}
