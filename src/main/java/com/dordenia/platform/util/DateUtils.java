/*
 * Formats dates with a pattern and shifts them by calendar fields in the default time zone and
 * locale.
 */
package com.dordenia.platform.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化与推算。
 */
public class DateUtils {

	/** 按格式fmt写出日期；日期为null时为空串 */
	public static String formatDate(Date date, String fmt) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(fmt).format(date);
	}

	/** 日期date在日历字段field（如Calendar.DATE）上加amount后的日期 */
	public static Date getShiftDate(Date date, int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add carries and clamps, so January 31 plus one MONTH gives the last day of
		// February.
		cal.add(field, amount);
		return cal.getTime();
	}
}
