/*
 * Plain bean for one favorite entry: id, title, url, creation time and description, with a getter
 * and setter for each. WebBrowserFrame fills in title, url and creation time when Favorite is
 * pressed and leaves id and desc unset.
 */
package com.dordenia.app.webbrowser.data;

import java.util.Date;

/**
 * 收藏夹中的一条收藏：DbAccess按id、title、url、createdtime、desc存取
 */
public class FavoriteRecord {

	private String id;
	private String title;
	private String url;
	private Date createdTime;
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

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
