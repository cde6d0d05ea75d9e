/*
 * Business layer for the time-flow view. Card queries and marking go straight to a
 * TimeFlowISManager, and the manager's data-change events are relayed to this object's own
 * listeners. Festivals come from rules read once from a text resource when the class loads. Every
 * festival query goes through getAllFestivals, which evaluates each rule for each calendar year in
 * the range and keeps the dates inside it, sorted by date.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedSource;
import com.dordenia.app.timeflow.service.module.TimeFlowISManager;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 时间流业务：时间卡片的查询与标记（经TimeFlowISManager），以及节日（公历、农历、按星期和节气的节日，
 * 节日表 /res/timeflow/data/festivals.txt）
 */
public class TimeFlowBusiness extends DataChangedSource implements DataChangedListener {

	private static final Logger log = OriLog.getLogger(TimeFlowBusiness.class);

	private static final String FESTIVAL_DATA = "/res/timeflow/data/festivals.txt";

	/** 节日规则：类型（公历/农历/星期/节气），月，日或第几个，星期，名称 */
	static class FestivalRule {
		/**
		 * type is 公历, 农历, 星期 or 节气, and month is 1-based. day is the day of the month, or for 星期
		 * rules, which occurrence of weekday in that month. weekday uses Calendar.DAY_OF_WEEK
		 * numbering, where Sunday is 1.
		 */
		String type;
		int month;
		int day;
		int weekday;
		String name;
	}

	/**
	 * Loaded once and shared by all instances. If the resource is missing, the list is empty and
	 * no festivals are ever found.
	 */
	private static final List<FestivalRule> rules = loadRules();

	private TimeFlowISManager manager;

	public TimeFlowBusiness() {
		manager = new TimeFlowISManager();
		// Registering here lets manager changes reach dataChanged and, from there, this object's
		// listeners.
		manager.addDataChangedListener(this);
	}

	private static List<FestivalRule> loadRules() {
		List<FestivalRule> list = new ArrayList<FestivalRule>();
		InputStream in = TimeFlowBusiness.class.getResourceAsStream(FESTIVAL_DATA);
		if (in == null) {
			log.error("Festival data not found: " + FESTIVAL_DATA);
			return list;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				// Fields are split on whitespace: the type, then month-day with an optional
				// -weekday, then the name. 节气 lines use only the type and the name.
				String[] parts = line.split("\\s+");
				FestivalRule rule = new FestivalRule();
				rule.type = parts[0];
				rule.name = parts[2];
				if (!"节气".equals(rule.type)) {
					String[] nums = parts[1].split("-");
					rule.month = Integer.parseInt(nums[0]);
					rule.day = Integer.parseInt(nums[1]);
					if (nums.length > 2) {
						rule.weekday = Integer.parseInt(nums[2]);
					}
				}
				list.add(rule);
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return list;
	}

	/** 某公历年中按规则落下的节日，规则在该年没有这天时返回null */
	private static TimeFlowFestivals festivalOfYear(FestivalRule rule, int year) {
		Date date = null;
		boolean lunar = false;
		if ("公历".equals(rule.type)) {
			Calendar c = Calendar.getInstance();
			c.clear();
			// Calendar months are 0-based, hence month - 1; clear() leaves the time at midnight.
			c.set(year, rule.month - 1, rule.day);
			date = c.getTime();
		} else if ("农历".equals(rule.type)) {
			lunar = true;
			// 农历节日属于跨公历年的农历年：上一农历年的腊月节日可能落在本公历年初
			for (int ly = year - 1; ly <= year; ly++) {
				Date d = TimeFlowLunar.toSolar(ly, rule.month, rule.day);
				// Only a date that falls in the requested year is kept. If both lunar years land
				// in that year, the later one in the loop wins.
				if (d != null && yearOf(d) == year) {
					date = d;
				}
			}
		} else if ("星期".equals(rule.type)) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, rule.month - 1, 1);
			int first = c.get(Calendar.DAY_OF_WEEK);
			// The first matching weekday, plus whole weeks for later occurrences. For a
			// second-Sunday rule (weekday 1, day 2) in a month whose first day is a Wednesday (4):
			// 1 + (1 - 4 + 7) % 7 + 7 = 12.
			int day = 1 + (rule.weekday - first + 7) % 7 + (rule.day - 1) * 7;
			c.set(Calendar.DAY_OF_MONTH, day);
			date = c.getTime();
		} else if ("节气".equals(rule.type)) {
			date = TimeFlowLunar.qingming(year);
		}
		if (date == null) {
			return null;
		}
		// Every festival gets the lunar text, lunar or not. It is empty when toLunar returns null.
		TimeFlowLunar.LunarDate ld = TimeFlowLunar.toLunar(date);
		return new TimeFlowFestivals(date, rule.name, lunar, ld == null ? "" : ld.getText());
	}

	private static int yearOf(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.YEAR);
	}

	private static Date dayStart(Date d) {
		return TimeFlowLunar.toDate(TimeFlowLunar.dayNumber(d));
	}

	/**
	 * start与end两日之间（含两端日期）的节日，按日期排序
	 */
	public List<TimeFlowFestivals> getAllFestivals(Date start, Date end) {
		List<TimeFlowFestivals> list = new ArrayList<TimeFlowFestivals>();
		if (start == null || end == null) {
			return list;
		}
		// Both ends go through dayStart, so festival dates are compared by day and the end day is
		// included.
		Date from = dayStart(start);
		Date to = dayStart(end);
		// Each calendar year in the range is evaluated, so a range across the new year checks both
		// years.
		for (int year = yearOf(from); year <= yearOf(to); year++) {
			for (FestivalRule rule : rules) {
				TimeFlowFestivals f = festivalOfYear(rule, year);
				if (f != null && !f.getDate().before(from) && !f.getDate().after(to)) {
					list.add(f);
				}
			}
		}
		// Sorted by date through compareTo; the sort is stable, so festivals on the same day keep
		// rule order.
		Collections.sort(list);
		return list;
	}

	/**
	 * 今天之后最近的一个节日
	 */
	public TimeFlowFestivals getRecentFestivals() {
		Calendar c = Calendar.getInstance();
		// The range runs from tomorrow to 401 days after now. This excludes today and is longer
		// than any year.
		c.add(Calendar.DATE, 1);
		Date from = c.getTime();
		c.add(Calendar.DATE, 400);
		List<TimeFlowFestivals> list = getAllFestivals(from, c.getTime());
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 今天的节日名称，几个节日以“、”相连；今天不是节日时返回null
	 */
	public String getToday() {
		// Now is used for both ends, and after dayStart this covers the whole of today.
		List<TimeFlowFestivals> list = getAllFestivals(new Date(), new Date());
		if (list.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (TimeFlowFestivals f : list) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append(f.getName());
		}
		return sb.toString();
	}

	/**
	 * 这一天的节日（有几个时取第一个），不是节日时返回null
	 */
	public TimeFlowFestivals checkOneDayIsFestivals(Date date) {
		List<TimeFlowFestivals> list = getAllFestivals(date, date);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 这一天是否是农历节日
	 */
	public boolean isLunarFestival(Date date) {
		for (TimeFlowFestivals f : getAllFestivals(date, date)) {
			if (f.isLunar()) {
				return true;
			}
		}
		return false;
	}

	public List<TimeFlowIS> getTimeFlowISByDate(Date start, Date end, String label) {
		return manager.getTimeFlowISByDate(start, end, label);
	}

	public TimeFlowIS getTimeFlowByISID(String isid) {
		return manager.getTimeFlowByISID(isid);
	}

	public TimeFlowIS getTimeFlowByID(String id) {
		return manager.getTimeFlowByID(id);
	}

	public List<TimeFlowIS> getVisibleTimeFlowIS(Date start, Date end) {
		return manager.getVisibleTimeFlowIS(start, end);
	}

	public List<TimeFlowIS> getVisibleTimeFlowISByCond(String cond) {
		return manager.getVisibleTimeFlowISByCond(cond);
	}

	public boolean updateMarkedState(TimeFlowIS tfis) {
		return manager.updateMarkedState(tfis);
	}

	/**
	 * 把卡片数据的变化转告自己的监听者
	 */
	public void dataChanged(DataChangedEvent e) {
		// Passes the manager's event on unchanged, so it keeps its original source.
		notifyListeners(e);
	}
}
