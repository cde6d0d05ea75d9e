/*
 * Static date and category checks used by the time-flow service: whether an object is due to be
 * pushed, February-day correction for leap years, and whether a category string marks a to-do
 * card.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.app.timeflow.common.PIPSObject;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * This class include static utility business methods
 */
public class TimeFlowBusUtil {
	/**
	 * check the <code>pobj</code> can push to user according to
	 * <code>timelen</code> and <code>type</code>. the push object type:
	 * 1 (birthday), 2 (expire time), 3 (always pushed)
	 * 
	 * @param pobj
	 *            TimeFlow
	 * @return boolean value ->true(can be push),->false(can't push)
	 */
	public static boolean checkCanPush(PIPSObject pobj) {
		Date curtime = new Date();
		int timelen = pobj.getTimelen();
		Calendar calendar = Calendar.getInstance();
		// Type 1 is pushable once now passes start time minus timelen days; for example, a start
		// on the 10th with timelen 3 gives true from the 7th onward.
		if (pobj.getTYPE() == 1) {
			Date birthday = pobj.getSTARTTIME();
			calendar.setTime(birthday);
			calendar.add(Calendar.DATE, timelen*-1);
			Date beforeBirthday = calendar.getTime();
			return curtime.after(beforeBirthday);
		} else if (pobj.getTYPE() == 2) {
			Date expiretime = pobj.getENDTIME();
			if (expiretime == null) {
				return false;
			}
			calendar.setTime(expiretime);
			calendar.add(Calendar.DATE, timelen*-1);
			Date beforeExpiretime = calendar.getTime();
			// res1 covers the window before the end and res2 anything after it, so together they
			// mean any time after the window opens except the exact end instant.
			boolean res1 = curtime.after(beforeExpiretime)&&curtime.before(pobj.getENDTIME());
			boolean res2 = curtime.after(pobj.getENDTIME());
			return res1||res2;
		} else if (pobj.getTYPE() == 3) {
			return true;
		}
		return false;
	}

	public static boolean isLeapYear(int year) {
		boolean yearleap = ((year % 400 == 0) || ((year % 4 == 0) && (year
				% 100 != 0)));
		return yearleap;
	}

	public static int adjustDayOfFebruary(int year, int month, int day) {
		boolean yearleap = TimeFlowBusUtil.isLeapYear(year);
		int adjustDay = day;
        if (!yearleap) {
        	// Only February 29 in a non-leap year changes; for example, 1900 (divisible by 100 but
        	// not 400) turns 2/29 into 28.
        	if(month==2 && (day==29)){
        		adjustDay = 28;
        	}
        }
        return adjustDay;
	}
	
	public static boolean isTodo(String infocat){
		// Tests the third '-'-separated part of infocat, so fewer than three parts throws
		// ArrayIndexOutOfBoundsException; true when that part contains either fixed marker.
		String infocatTodo = infocat.split("-")[2];
		if (infocatTodo.contains("\u5f85\u529e\u4e8b\u5b9c") || infocatTodo.contains("\u7eaa\u5ff5\u65e5")) {
			return true;
		}else{
			return false;
		}
	}
}
