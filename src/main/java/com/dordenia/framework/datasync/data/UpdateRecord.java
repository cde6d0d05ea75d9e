/*
 * Describes one local data change of a module: which item (id and type), whether it was added,
 * changed or deleted, and when. updateCount places it in the module's change sequence. MobileAgent
 * builds the same type from the records a phone sends.
 */
package com.dordenia.framework.datasync.data;

import java.util.Date;

/**
 * 数据更新记录：recordType 1新增、2修改、3删除（dordenia_sys.datasync_updrecord）。
 */
public class UpdateRecord {

	private String id;
	private String moduleId;
	private int recordType;
	private String dataId;
	private String dataType;
	private Date recordTime;
	/**
	 * MobileAgent sends only records whose value here exceeds the peer's SyncCounter.syncCount.
	 */
	private int updateCount;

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

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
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

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
}
