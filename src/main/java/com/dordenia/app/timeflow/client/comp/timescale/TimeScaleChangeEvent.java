/*
 * Event sent by TimeScale with the chosen window length in minutes, for example 10080 for one
 * week.
 */
package com.dordenia.app.timeflow.client.comp.timescale;

import javax.swing.event.ChangeEvent;

/**
 * 时间刻度变了：timeScale为时间窗的长度（分钟）
 */
public class TimeScaleChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	private Long timeScale;

	public TimeScaleChangeEvent(Object source, Long timeScale) {
		super(source);
		this.timeScale = timeScale;
	}

	public Long getTimeScale() {
		return timeScale;
	}
}
