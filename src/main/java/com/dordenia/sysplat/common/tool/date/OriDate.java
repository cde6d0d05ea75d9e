package com.dordenia.sysplat.common.tool.date;

import com.dordenia.platform.util.log.OriLog;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 日期的生成、格式化、加减和相差计算。日历字段用java.util.Calendar的常量。
 */
public class OriDate {

	private static Logger log = OriLog.getLogger(OriDate.class);

	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long WEEK = 7 * DAY;

	/**
	 * 由毫秒数生成日期
	 */
	public static Date getDate(long millis) {
		return new Date(millis);
	}

	/**
	 * 按格式解析日期，文字不合格式（或为null）时返回null
	 */
	public static Date getDate(String text, String format) {
		if (text == null || format == null) {
			return null;
		}
		try {
			return parse(text, format);
		} catch (ParseException ex) {
			log.error("日期[" + text + "]不符合格式[" + format + "]");
			return null;
		}
	}

	/**
	 * 按格式输出日期，日期为null时返回空串
	 */
	public static String formatDate(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 在日期的某个日历字段上加n（n可为负），返回新的日期
	 */
	public static Date dateAdd(Date date, int calField, int n) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(calField, n);
		return cal.getTime();
	}

	/**
	 * b减a，以calField为单位，不足一个单位的部分舍去（向0取整）。
	 * 年和月按日历计算：只算满了的月份，如1月15日10点到2月15日9点不足一个月。
	 */
	public static long dateDiff(Date a, Date b, int calField) {
		long diff = b.getTime() - a.getTime();
		switch (calField) {
		case Calendar.MILLISECOND:
			return diff;
		case Calendar.SECOND:
			return diff / SECOND;
		case Calendar.MINUTE:
			return diff / MINUTE;
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			return diff / HOUR;
		case Calendar.DATE:
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK:
			return diff / DAY;
		case Calendar.WEEK_OF_YEAR:
		case Calendar.WEEK_OF_MONTH:
			return diff / WEEK;
		case Calendar.MONTH:
			return monthDiff(a, b);
		case Calendar.YEAR:
			return monthDiff(a, b) / 12;
		default:
			throw new IllegalArgumentException("不支持的日历字段：" + calField);
		}
	}

	/**
	 * 按格式严格校验文字是否为日期（如2月30日不合格）
	 */
	public static boolean isValidDate(String text, String format) {
		if (text == null || format == null) {
			return false;
		}
		try {
			parse(text, format);
			return true;
		} catch (ParseException ex) {
			return false;
		}
	}

	/** 严格解析，整段文字都须符合格式 */
	private static Date parse(String text, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = sdf.parse(text, pos);
		if (date == null || pos.getIndex() != text.length()) {
			throw new ParseException(text, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
		}
		return date;
	}

	/** 两日期之间满了的月数，b早于a时为负 */
	private static long monthDiff(Date a, Date b) {
		if (b.before(a)) {
			return -monthDiff(b, a);
		}
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		long months = (cb.get(Calendar.YEAR) - ca.get(Calendar.YEAR)) * 12L
				+ cb.get(Calendar.MONTH) - ca.get(Calendar.MONTH);
		// 加上这些月后若已超过b，说明最后一个月没满
		if (months > 0 && dateAdd(a, Calendar.MONTH, (int) months).after(b)) {
			months--;
		}
		return months;
	}
}
