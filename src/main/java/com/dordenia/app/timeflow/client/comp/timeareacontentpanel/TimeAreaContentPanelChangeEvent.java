/*
 * Change event carrying the time picked on the time area; the content panel sends the midnight of
 * the clicked day column.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import java.util.Date;

import javax.swing.event.ChangeEvent;

/**
 * 时间区域上选中的时间变了
 */
public class TimeAreaContentPanelChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	private Date time;

	public TimeAreaContentPanelChangeEvent(Object source, Date time) {
		super(source);
		this.time = time;
	}

	public Date getTime() {
		return time;
	}
}
