/*
 * Value object for one festival. Festivals are ordered by date alone, so lists of them sort by
 * date, and toString shows only the name.
 */
package com.dordenia.app.timeflow.common;

import java.util.Date;

/**
 * 一个节日：日期、名称，是否农历节日及其农历日期
 */
public class TimeFlowFestivals implements Comparable<TimeFlowFestivals> {

	private Date date;
	private String name;
	private boolean lunar;
	//农历日期，如“八月十五”
	private String lunarDate;

	public TimeFlowFestivals(Date date, String name, boolean lunar, String lunarDate) {
		this.date = date;
		this.name = name;
		this.lunar = lunar;
		this.lunarDate = lunarDate;
	}

	public Date getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public boolean isLunar() {
		return lunar;
	}

	public String getLunarDate() {
		return lunarDate;
	}

	@Override
	public int compareTo(TimeFlowFestivals o) {
		// Festivals on the same date compare as equal; a null date throws NullPointerException.
		return date.compareTo(o.date);
	}

	@Override
	public String toString() {
		return name;
	}
}
