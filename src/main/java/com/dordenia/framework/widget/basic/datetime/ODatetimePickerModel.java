/*
 * Holds a date-time picker's style, its current date (which may be null), and an optional start
 * and end of the selectable range. Only the date can change after construction; every setDate call
 * notifies the registered change listeners with this model as the source.
 */
package com.dordenia.framework.widget.basic.datetime;

import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 日期时间选择的模型：样式、当前日期（可为空）与可选范围
 */
public class ODatetimePickerModel {

	/**
	 * 选择器样式：只选日期，或日期加时间
	 */
	public enum DateTimePickerStyle {
		DATE, DATETIME
	}

	private DateTimePickerStyle style;

	private Date date;

	private Date start;

	private Date end;

	private final EventListenerList listeners = new EventListenerList();

	public ODatetimePickerModel(DateTimePickerStyle style, Date date, Date start, Date end) {
		// A null style means date plus time.
		this.style = style == null ? DateTimePickerStyle.DATETIME : style;
		this.date = date;
		this.start = start;
		this.end = end;
	}

	public DateTimePickerStyle getStyle() {
		return style;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
		// Listeners are notified on every call, even when the date is unchanged or null; nothing
		// here checks it against start and end.
		fireStateChanged();
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// getListeners returns a new array, so a listener can remove itself during notification
		// without disturbing the loop.
		for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
			l.stateChanged(e);
		}
	}
}
