/*
 * Checks that TimeFlowBusiness puts festivals on the right Gregorian dates across 2025, a year
 * with a leap month, and that it tells single days apart as lunar festivals, together with
 * TimeFlowLunar's lunar date text. Each festival is turned into a "yyyy-MM-dd name" string, so the
 * assertions compare plain text.
 */
package com.dordenia.app.timeflow.service.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dordenia.app.timeflow.common.TimeFlowFestivals;

/**
 * 节日：公历、农历（含闰月之年和除夕）、按星期和节气的节日落在正确的公历日期
 */
class TimeFlowBusinessTest {

	/**
	 * Shared by parse and format, so a parsed day is midnight local time and formats back to the
	 * same text.
	 */
	static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Runs getAllFestivals over the inclusive-looking from/to range and keeps only the date and
	 * name of each result.
	 */
	static List<String> festivals(String from, String to) throws Exception {
		List<String> out = new ArrayList<String>();
		for (TimeFlowFestivals f : new TimeFlowBusiness().getAllFestivals(F.parse(from), F.parse(to))) {
			out.add(F.format(f.getDate()) + " " + f.getName());
		}
		return out;
	}

	@Test
	void festivalsOfAYearWithALeapMonthFallOnTheirDays() throws Exception {
		List<String> list = festivals("2025-01-01", "2025-12-31");
		assertTrue(list.contains("2025-01-28 除夕"), list.toString());
		assertTrue(list.contains("2025-01-29 春节"));
		assertTrue(list.contains("2025-04-04 清明节"));
		assertTrue(list.contains("2025-05-11 母亲节"));
		assertTrue(list.contains("2025-05-31 端午节"));
		assertTrue(list.contains("2025-10-01 国庆节"));
		assertTrue(list.contains("2025-10-06 中秋节"));
		assertTrue(list.contains("2025-10-29 重阳节"));
		// Equal sizes mean no date-and-name pair appears twice in the year's list.
		assertEquals(list.size(), list.stream().distinct().count());
	}

	@Test
	void aDayIsCheckedAsLunarFestival() throws Exception {
		TimeFlowBusiness b = new TimeFlowBusiness();
		assertEquals("中秋节", b.checkOneDayIsFestivals(F.parse("2024-09-17")).getName());
		assertTrue(b.isLunarFestival(F.parse("2024-09-17")));
		assertFalse(b.isLunarFestival(F.parse("2024-10-01")));
		// A day with no festival gives null, not an empty object.
		assertEquals(null, b.checkOneDayIsFestivals(F.parse("2024-10-02")));
		assertEquals("八月十五", TimeFlowLunar.toLunar(F.parse("2024-09-17")).getText());
		assertEquals("闰六月初一", TimeFlowLunar.toLunar(F.parse("2025-07-25")).getText());
	}
}
