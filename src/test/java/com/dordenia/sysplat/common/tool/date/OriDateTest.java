/*
 * Checks date differences and strict parsing, building dates with the helper d from text in one
 * millisecond pattern.
 */
package com.dordenia.sysplat.common.tool.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class OriDateTest {

	private static final String FMT = "yyyy-MM-dd HH:mm:ss.SSS";

	private static Date d(String text) {
		return OriDate.getDate(text, FMT);
	}

	/** b减a，按单位取整（不足一个单位舍去，向0取整）；月和年只算满了的 */
	@Test
	void dateDiffInEachUnit() {
		Date a = d("2020-01-15 10:00:00.000");
		Date b = d("2021-02-15 09:59:59.500");
		// From a to b is 397 days less half a second, so seconds give 397 × 86400 − 1 = 34300799,
		// minutes 571679, hours 9527, days 396, weeks 396 / 7 = 56, and months 12, as the
		// thirteenth month falls half a second short.
		assertEquals(b.getTime() - a.getTime(), OriDate.dateDiff(a, b, Calendar.MILLISECOND));
		assertEquals(34300799L, OriDate.dateDiff(a, b, Calendar.SECOND));
		assertEquals(571679L, OriDate.dateDiff(a, b, Calendar.MINUTE));
		assertEquals(9527L, OriDate.dateDiff(a, b, Calendar.HOUR));
		assertEquals(9527L, OriDate.dateDiff(a, b, Calendar.HOUR_OF_DAY));
		assertEquals(396L, OriDate.dateDiff(a, b, Calendar.DATE));
		assertEquals(56L, OriDate.dateDiff(a, b, Calendar.WEEK_OF_YEAR));
		assertEquals(12L, OriDate.dateDiff(a, b, Calendar.MONTH));
		assertEquals(1L, OriDate.dateDiff(a, b, Calendar.YEAR));
		// Swapping the dates flips the sign.
		assertEquals(-12L, OriDate.dateDiff(b, a, Calendar.MONTH));
		// 59.999 seconds give zero minutes in both directions, so negative results also round
		// toward zero.
		assertEquals(0L, OriDate.dateDiff(a, d("2020-01-15 10:00:59.999"), Calendar.MINUTE));
		assertEquals(0L, OriDate.dateDiff(d("2020-01-15 10:00:59.999"), a, Calendar.MINUTE));
	}

	/** 严格按格式：不存在的日期和多余的文字都不合格，解析不了得null */
	@Test
	void isValidDateIsStrict() {
		// 2020 is a leap year, so February 29 passes there and fails in 2021.
		assertTrue(OriDate.isValidDate("2020/02/29 12:00:00", "yyyy/MM/dd HH:mm:ss"));
		assertFalse(OriDate.isValidDate("2021/02/29 12:00:00", "yyyy/MM/dd HH:mm:ss"));
		assertFalse(OriDate.isValidDate("2020/02/28 12:00:00 x", "yyyy/MM/dd HH:mm:ss"));
		assertFalse(OriDate.isValidDate("会议纪要", "yyyy/MM/dd HH:mm:ss"));
		assertNull(OriDate.getDate("会议纪要", "yyyy/MM/dd HH:mm:ss"));
	}
}
