/*
 * Holds the granularity, the window and period bounds and the selected time. Each of the three
 * setters stores its values and then synchronously notifies every listener with a
 * TimeFlowModelChangeEvent. That event fills in only the part that setter changed. The getters
 * return the last stored values, whichever event was sent.
 */
package com.dordenia.app.timeflow.client.model;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeListener;

/**
 * 时间流视图的状态：时间刻度、时间段与时间窗、选中的时间；每次改动通知监听者
 */
public class TimeFlowModel {

	/**
	 * Copy-on-write list, so a listener may add or remove listeners inside stateChanged without
	 * disturbing the loop that is running.
	 */
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	private Long lTimeGranular;
	private Date dtTimeWindowStart;
	private Date dtTimeWindowEnd;
	private Date dtTimePeriodStart;
	private Date dtTimePeriodEnd;
	private Date time;

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fire(TimeFlowModelChangeEvent e) {
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	public void setlTimeGranular(Long lTimeGranular) {
		this.lTimeGranular = lTimeGranular;
		fire(new TimeFlowModelChangeEvent(this, lTimeGranular, null, null, null, null, null));
	}

	/**
	 * All four bounds are replaced together and reported in one event; a null argument clears that
	 * bound.
	 */
	public void setDtTime(Date windowStart, Date windowEnd, Date periodStart, Date periodEnd) {
		this.dtTimeWindowStart = windowStart;
		this.dtTimeWindowEnd = windowEnd;
		this.dtTimePeriodStart = periodStart;
		this.dtTimePeriodEnd = periodEnd;
		fire(new TimeFlowModelChangeEvent(this, null, windowStart, windowEnd, periodStart, periodEnd, null));
	}

	public void setTime(Date time) {
		this.time = time;
		fire(new TimeFlowModelChangeEvent(this, null, null, null, null, null, time));
	}

	public Long getlTimeGranular() {
		return lTimeGranular;
	}

	public Date getDtTimeWindowStart() {
		return dtTimeWindowStart;
	}

	public Date getDtTimeWindowEnd() {
		return dtTimeWindowEnd;
	}

	public Date getDtTimePeriodStart() {
		return dtTimePeriodStart;
	}

	public Date getDtTimePeriodEnd() {
		return dtTimePeriodEnd;
	}

	public Date getTime() {
		return time;
	}
}
