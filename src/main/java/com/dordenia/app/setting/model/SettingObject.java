/*
 * Value object for one left-menu entry of the settings window. Its id, name, description and image
 * path are set once in the constructor and have no setters.
 */
package com.dordenia.app.setting.model;

/**
 * 设置窗口左侧菜单的一项：设置页id、名称、说明与图标路径
 */
public class SettingObject {

	private String id;
	private String name;
	private String desc;
	private String imagePath;

	public SettingObject(String id, String name, String desc, String imagePath) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.imagePath = imagePath;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getImagePath() {
		return imagePath;
	}
}
