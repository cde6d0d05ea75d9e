/*
 * Plain bean for one visited page: id, title, url, access time and description, with a getter and
 * setter for each. WebBrowserFrame fills in title, url and access time on each page change and
 * leaves id and desc unset.
 */
package com.dordenia.app.webbrowser.data;

import java.util.Date;

/**
 * 浏览历史中的一条访问记录：DbAccess按id、title、url、accesstime、desc存取
 */
public class HistoryRecord {

	private String id;
	private String title;
	private String url;
	private Date accessTime;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(Date accessTime) {
		this.accessTime = accessTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
