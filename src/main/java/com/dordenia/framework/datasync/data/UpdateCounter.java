/*
 * Holds one row of a module's update counter: a running count of its data changes and when it last
 * changed. It offers plain getters and setters over its four columns.
 */
package com.dordenia.framework.datasync.data;

import java.util.Date;

/**
 * 模块的数据更新计数（dordenia_sys.datasync_updcount）。
 */
public class UpdateCounter {

	private String id;
	private String moduleId;
	private Date updateTime;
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

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
}
