/*
 * Pushes the date from each timer tick to the taskbar clock held in the model, and skips the
 * update when no clock is set. It extends MouseAdapter without overriding anything, so it only
 * gives a component a mouse listener.
 */
package com.dordenia.framework.desktop.taskbar.controller;

import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.widget.event.TimerChangeListener;

import java.awt.event.MouseAdapter;
import java.util.Date;

/**
 * 任务栏控制器：时钟每走一次更新任务栏上的时间；任务栏本身的鼠标事件不向下层传递
 */
public class OTaskbarController extends MouseAdapter implements TimerChangeListener {

	private OTaskbarModel model;

	public OTaskbarController(OTaskbarModel model) {
		this.model = model;
	}

	public void timerChanged(Date now) {
		if (model.getTaskbarTime() != null) {
			model.getTaskbarTime().setTime(now);
		}
	}

	public OTaskbarModel getModel() {
		return model;
	}
}
