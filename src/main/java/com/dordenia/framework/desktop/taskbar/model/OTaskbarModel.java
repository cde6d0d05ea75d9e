/*
 * Links a taskbar to its clock: the taskbar is fixed at construction, while the clock is set later
 * and stays null until then, which OTaskbarController checks before each update.
 */
package com.dordenia.framework.desktop.taskbar.model;

import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarTimeperiod;

/**
 * 任务栏的数据：所属任务栏与其时间显示
 */
public class OTaskbarModel {

	private OTaskbar taskbar;

	private OTaskbarTimeperiod taskbarTime;

	public OTaskbarModel(OTaskbar taskbar) {
		this.taskbar = taskbar;
	}

	public OTaskbar getTaskbar() {
		return taskbar;
	}

	public OTaskbarTimeperiod getTaskbarTime() {
		return taskbarTime;
	}

	public void setTaskbarTime(OTaskbarTimeperiod taskbarTime) {
		this.taskbarTime = taskbarTime;
	}
}
