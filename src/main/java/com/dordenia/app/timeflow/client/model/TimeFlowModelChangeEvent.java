/*
 * Holds one model change. The constructor sets all six values, and the parts the model did not
 * change are passed as null. A receiver therefore tells the kind of change by which getters return
 * non-null.
 */
package com.dordenia.app.timeflow.client.model;

import java.util.Date;

import javax.swing.event.ChangeEvent;

/**
 * 时间流模型变化：只带变了的那部分（刻度、时间段与时间窗，或选中的时间），其余为null
 */
public class TimeFlowModelChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	private Long lTimeGranular;
	private Date dtTimeWindowStart;
	private Date dtTimeWindowEnd;
	private Date dtTimePeriodStart;
	private Date dtTimePeriodEnd;
	private Date time;

	/**
	 * Arguments come in this order: granularity, window start and end, period start and end, then
	 * the selected time. TimeFlowModel's setters rely on this order.
	 */
	public TimeFlowModelChangeEvent(Object source, Long lTimeGranular, Date dtTimeWindowStart, Date dtTimeWindowEnd,
			Date dtTimePeriodStart, Date dtTimePeriodEnd, Date time) {
		super(source);
		this.lTimeGranular = lTimeGranular;
		this.dtTimeWindowStart = dtTimeWindowStart;
		this.dtTimeWindowEnd = dtTimeWindowEnd;
		this.dtTimePeriodStart = dtTimePeriodStart;
		this.dtTimePeriodEnd = dtTimePeriodEnd;
		this.time = time;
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
