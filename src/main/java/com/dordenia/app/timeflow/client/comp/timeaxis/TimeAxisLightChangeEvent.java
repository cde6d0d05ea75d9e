/*
 * Carries one time-axis movement: the period bounds, the window bounds and the granularity. All of
 * them are given to the constructor and read back through getters, and there are no setters.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

import java.util.Date;

import javax.swing.event.ChangeEvent;

/**
 * 时间轴自动流动时的轻量移动，控制器把它当作一般的时间轴移动
 */
public class TimeAxisLightChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	private Date dtTimePeriodStart;
	private Date dtTimePeriodEnd;
	private Date dtTimeWindowStart;
	private Date dtTimeWindowEnd;
	private Long lTimeGranular;

	/**
	 * No checks are made, so null values, or a window lying outside the period, pass through
	 * exactly as given.
	 */
	public TimeAxisLightChangeEvent(Object source, Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeWindowStart,
			Date dtTimeWindowEnd, Long lTimeGranular) {
		super(source);
		this.dtTimePeriodStart = dtTimePeriodStart;
		this.dtTimePeriodEnd = dtTimePeriodEnd;
		this.dtTimeWindowStart = dtTimeWindowStart;
		this.dtTimeWindowEnd = dtTimeWindowEnd;
		this.lTimeGranular = lTimeGranular;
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
}
