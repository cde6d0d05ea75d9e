/*
 * Plain holder for a notice's icon path, title, content and date, with isEmpty telling whether
 * there is any text to show.
 */
package com.dordenia.framework.widget.desktop.model;

/**
 * 通知面板显示的内容：应用图标路径、标题、正文与日期
 */
public class NoticePanelViewModel {

	private String appIconPath;

	private String title;

	private String content;

	private String date;

	public String getAppIconPath() {
		return appIconPath;
	}

	public void setAppIconPath(String appIconPath) {
		this.appIconPath = appIconPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 没有可显示的标题与正文
	 */
	public boolean isEmpty() {
		// Only title and content count: a null title with empty content is empty even when an icon
		// and a date are set.
		return (title == null || title.isEmpty()) && (content == null || content.isEmpty());
	}
}
