/*
 * Converts between Gregorian dates and lunar dates using a year table that the static initializer
 * loads once from a classpath resource into a map keyed by lunar year. Each row gives the lunar
 * year, the Gregorian date of its first day, its leap month, and the lengths of its months in
 * order, with the leap month's length placed right after its regular month. toLunar and toSolar
 * both walk those lengths from the first day, counting in epoch days, and treat the entry after
 * the regular leap month as its leap copy. Dates are reduced to local calendar days, so the time
 * of day does not change a result. qingming uses a separate closed formula and does not use the
 * table.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 公历与农历的换算，依据农历年表 /res/timeflow/data/lunar.txt（1900至2100年）
 */
public class TimeFlowLunar {

	private static final Logger log = OriLog.getLogger(TimeFlowLunar.class);

	private static final String DATA = "/res/timeflow/data/lunar.txt";

	/**
	 * Indexed by month - 1, so a month must be 1 to 12.
	 */
	private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

	/**
	 * Indexed by day / 10 and DAY_UNITS by day % 10; day 23 gives 廿 plus 三.
	 */
	private static final String[] DAY_TENS = {"初", "十", "廿", "三"};

	private static final String[] DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	/** 农历年：正月初一的日序（距1970-01-01的天数），闰月，各月天数 */
	static class LunarYear {
		int year;
		/**
		 * Epoch day (days since 1970-01-01) of the first day of the lunar year.
		 */
		long firstDay;
		int leapMonth;
		/**
		 * In a leap year the leap month's length sits directly after its regular month, so it
		 * counts as an extra entry.
		 */
		int[] monthDays;
	}

	/** 一个农历日期 */
	public static class LunarDate {
		public int year;
		public int month;
		public int day;
		public boolean leap;
		//该月天数
		public int monthDays;

		public String getText() {
			// Throws ArrayIndexOutOfBoundsException if month is outside 1 to 12.
			return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月" + dayText(day);
		}
	}

	/**
	 * Filled only by load(); if the resource is missing it stays empty, and every conversion then
	 * returns null.
	 */
	private static final Map<Integer, LunarYear> years = new HashMap<Integer, LunarYear>();

	static {
		load();
	}

	private static void load() {
		InputStream in = TimeFlowLunar.class.getResourceAsStream(DATA);
		if (in == null) {
			log.error("Lunar data not found: " + DATA);
			return;
		}
		// Row format is whitespace-separated: year, yyyy-mm-dd, leap month, then comma-separated
		// month lengths. A malformed row throws and is caught below, which ends loading; rows read
		// before it stay loaded.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+");
				LunarYear ly = new LunarYear();
				ly.year = Integer.parseInt(parts[0]);
				String[] ymd = parts[1].split("-");
				ly.firstDay = dayNumber(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
				ly.leapMonth = Integer.parseInt(parts[2]);
				String[] lens = parts[3].split(",");
				ly.monthDays = new int[lens.length];
				for (int i = 0; i < lens.length; i++) {
					ly.monthDays[i] = Integer.parseInt(lens[i]);
				}
				// A repeated year replaces the row that was loaded earlier.
				years.put(ly.year, ly);
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/** 公历日期的日序（本地日历，与时区无关） */
	static long dayNumber(int year, int month, int day) {
		return java.time.LocalDate.of(year, month, day).toEpochDay();
	}

	static long dayNumber(Date date) {
		// The default Calendar applies the local time zone, so the day is the local date of the
		// instant.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return dayNumber(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	static Date toDate(long dayNumber) {
		java.time.LocalDate d = java.time.LocalDate.ofEpochDay(dayNumber);
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the Date is local midnight of that day.
		c.clear();
		c.set(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		return c.getTime();
	}

	/**
	 * 公历日期对应的农历日期；超出年表范围时返回null
	 */
	public static LunarDate toLunar(Date date) {
		long n = dayNumber(date);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int gy = c.get(Calendar.YEAR);
		// Looks up the lunar year that begins in the same Gregorian year; a date before that
		// year's first day falls in the previous lunar year. For example, Jan 20 comes before a
		// new year starting Feb 10.
		LunarYear ly = years.get(gy);
		if (ly != null && n < ly.firstDay) {
			ly = years.get(gy - 1);
		}
		if (ly == null) {
			return null;
		}
		long offset = n - ly.firstDay;
		int month = 1;
		boolean leap = false;
		// Example with leapMonth 4 and lengths 29,30,29,30,30,29: an offset of 120 leaves 91, 61,
		// 32 and 2 after the first four months, and 2 < 30 selects the leap 4th month, day 3.
		for (int i = 0; i < ly.monthDays.length; i++) {
			if (offset < ly.monthDays[i]) {
				LunarDate ld = new LunarDate();
				ld.year = ly.year;
				ld.month = month;
				ld.leap = leap;
				ld.day = (int) offset + 1;
				ld.monthDays = ly.monthDays[i];
				return ld;
			}
			offset -= ly.monthDays[i];
			// After the regular leap month, the next entry is its leap copy with the same number;
			// after that copy the month number advances.
			if (ly.leapMonth == month && !leap) {
				leap = true;
			} else {
				leap = false;
				month++;
			}
		}
		// The offset runs past every month of the row.
		return null;
	}

	/**
	 * 农历year年month月day日（非闰月）的公历日期；day为0表示该月最后一天；没有这天时返回null
	 */
	public static Date toSolar(int year, int month, int day) {
		LunarYear ly = years.get(year);
		if (ly == null) {
			return null;
		}
		long n = ly.firstDay;
		int m = 1;
		boolean leap = false;
		for (int i = 0; i < ly.monthDays.length; i++) {
			// Only a regular month matches, so leap months are never returned.
			if (m == month && !leap) {
				// A day of 0 selects the month's last day; for a 29-day month d becomes 29.
				int d = day == 0 ? ly.monthDays[i] : day;
				if (d > ly.monthDays[i]) {
					return null;
				}
				// n is the month's first epoch day, so day d is n + d - 1.
				return toDate(n + d - 1);
			}
			n += ly.monthDays[i];
			if (ly.leapMonth == m && !leap) {
				leap = true;
			} else {
				leap = false;
				m++;
			}
		}
		// No regular month with this number exists in the row, for example month 13.
		return null;
	}

	static String dayText(int day) {
		// The tables would give 十十 for 10 and 廿十 for 20, so the named forms are returned for 10,
		// 20 and 30.
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return DAY_TENS[day / 10] + DAY_UNITS[day % 10];
	}

	/**
	 * 清明的公历日期（寿星通式）
	 */
	public static Date qingming(int year) {
		// Example for 2024: y = 24, floor(24 × 0.2422 + 4.81) = floor(10.62) = 10, minus 24 / 4 =
		// 6, which gives April 4. Years before 2000 use 5.59 instead.
		int y = year % 100;
		double c = year >= 2000 ? 4.81 : 5.59;
		int day = (int) Math.floor(y * 0.2422 + c) - y / 4;
		return toDate(dayNumber(year, 4, day));
	}
}
