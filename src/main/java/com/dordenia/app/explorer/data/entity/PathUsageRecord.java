/*
 * Holds usage statistics for one folder path: id, path, type, first and last use times, and usage
 * count. Nothing in this class sets the times or the count, so callers must keep them consistent.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Date;

public class PathUsageRecord {
	private String id;

    /**
     * 文件夹路径
     */
    private String path;

    /**
     * 最后使用时间
     */
    private Date lastUseTime;

    /**
     * 第一次使用该文件夹的时间
     */
    private Date firstUseTime;

    /**
     * 使用次数
     */
    private Integer usageCount;

    /**
     * 路径类型
     */
    private String pathType;
	
    
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getLastUseTime() {
		return lastUseTime;
	}

	public void setLastUseTime(Date lastUseTime) {
		this.lastUseTime = lastUseTime;
	}

	public Date getFirstUseTime() {
		return firstUseTime;
	}

	public void setFirstUseTime(Date firstUseTime) {
		this.firstUseTime = firstUseTime;
	}

	/**
	 * usageCount is an Integer and starts null rather than 0, so a caller incrementing it must
	 * handle null first.
	 */
	public Integer getUsageCount() {
		return usageCount;
	}

	public void setUsageCount(Integer usageCount) {
		this.usageCount = usageCount;
	}

	public String getPathType() {
		return pathType;
	}

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	
}
