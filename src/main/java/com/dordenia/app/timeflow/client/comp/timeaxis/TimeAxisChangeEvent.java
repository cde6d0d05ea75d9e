/*
 * Snapshot of a time-axis state sent to change listeners: the full displayed period, the visible
 * window within it, the window length and a light flag. All values are set at construction and
 * exposed only through getters.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

import java.util.Date;

import javax.swing.event.ChangeEvent;

/**
 * 时间轴移动了：period为轴上显示的整段时间，window为时间区域显示的时间窗
 */
public class TimeAxisChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	private Date dtTimePeriodStart;
	private Date dtTimePeriodEnd;
	private Date dtTimeWindowStart;
	private Date dtTimeWindowEnd;
	/**
	 * Window length in minutes as passed by the axis, for example 10080 for seven days. It is
	 * boxed, so it is null if a caller passes null.
	 */
	private Long lTimeGranular;
	/**
	 * TimeAxis.fireChange always sets this to false.
	 */
	private boolean light;

	public TimeAxisChangeEvent(Object source, Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeWindowStart,
			Date dtTimeWindowEnd, Long lTimeGranular, boolean light) {
		super(source);
		this.dtTimePeriodStart = dtTimePeriodStart;
		this.dtTimePeriodEnd = dtTimePeriodEnd;
		this.dtTimeWindowStart = dtTimeWindowStart;
		this.dtTimeWindowEnd = dtTimeWindowEnd;
		this.lTimeGranular = lTimeGranular;
		this.light = light;
	}

	public Date getDtTimePeriodStart() {
		return dtTimePeriodStart;
	}

	public Date getDtTimePeriodEnd() {
		return dtTimePeriodEnd;
	}

	public Date getDtTimeWindowStart() {
		return dtTimeWindowStart;
	}

	public Date getDtTimeWindowEnd() {
		return dtTimeWindowEnd;
	}

	public Long getlTimeGranular() {
		return lTimeGranular;
	}

	public boolean isLight() {
		return light;
	}
}
