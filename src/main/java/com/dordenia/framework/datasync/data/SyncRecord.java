/*
 * Holds one row of the sync-record table: one outgoing update record sent to one peer. It carries
 * the data id and type, record type, when the change was recorded and synced, and whether it
 * arrived. MobileAgent fills one per sent record, using the phone's device id as syncId.
 */
package com.dordenia.framework.datasync.data;

import java.util.Date;

/**
 * 数据同步记录（dordenia_sys.datasync_syncrecord）。
 */
public class SyncRecord {

	private String id;
	private String moduleId;
	private String syncId;
	private String dataId;
	private String dataType;
	private int recordType;
	/**
	 * MobileAgent writes SYNC_STATE_SUCCUSS here only when the phone listed the data id as saved,
	 * and otherwise SYNC_STATE_FAIL.
	 */
	private int syncState;
	private Date syncTime;
	private Date recordTime;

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

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public int getSyncState() {
		return syncState;
	}

	public void setSyncState(int syncState) {
		this.syncState = syncState;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}
}
