/*
 * Static helpers that walk every stored card, queue sync records for matching categories, and
 * regroup cards sharing an ISID. handleMemoryTimeCard makes each group's earliest card its main
 * card and creates a relation row holding main ID, count and year. Each later card is then
 * re-keyed as the main ID plus a six-digit counter, with getTimeCardSum reading and
 * updateTimeCardRelation advancing that relation between cards.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class include static utility business methods
 */
public class TimeFlowODUtil {
	
	protected static Logger log = OriLog.getLogger(TimeFlowODUtil.class);
	
	public static void addUpdateRecords(TimeFlowDBProxy mTimeFlowDB, DataSyncService syncService, String moduleId){
		List<TimeFlowIS> lists = mTimeFlowDB.getAllTimeFlowIS();
		if(lists == null || lists.isEmpty()){
			return;
		}
		// One sync record per card passing isTodo; a null or empty list records nothing.
		for(int i=0; i<lists.size();i++){
			if(TimeFlowBusUtil.isTodo(lists.get(i).getInfocat())){
				syncService.recordUpdate(moduleId, 1, lists.get(i).getID(), "1");
			}
		}
	}
	
	public static void handleMemoryTimeCard(TimeFlowDBProxy mTimeFlowDB, DataSyncService syncService, String moduleId){
		List<TimeFlowIS> lists = mTimeFlowDB.getAllTimeFlowIS();
		if(lists == null || lists.isEmpty()){
			return;
		}
		for(int i=0; i<lists.size();i++){
			// First pass queues a sync record for each card whose third category part holds the
			// second marker that isTodo checks.
			String infocatTodo = lists.get(i).getInfocat().split("-")[2];
			if (infocatTodo.contains("\u7eaa\u5ff5\u65e5")) {
				syncService.recordUpdate(moduleId, 1, lists.get(i).getID(), "1");
			}
		}
		if (lists != null && lists.size() > 0) {
			List<String> isids = new ArrayList<String>();
			// Second pass collects each matching ISID once, in list order.
			for (int i = 0; i < lists.size(); i++) {
				TimeFlowIS tempcard = lists.get(i);
				String infocatTodo = tempcard.getInfocat().split("-")[2];
				if (infocatTodo.contains("\u7eaa\u5ff5\u65e5")) {
					String isid = lists.get(i).getISID();
					if (!isids.contains(isid)) {
						isids.add(isid);
					}
				}
			}
			if (isids != null && isids.size() > 0) {
				for (int j = 0; j < isids.size(); j++) {
					List<TimeFlowIS> tfislist = mTimeFlowDB.getTimeFlowISByISID(isids.get(j));
					// Sorting ascending by start time puts the earliest card at index 0, which
					// becomes the main card.
					Collections.sort(tfislist, new StarttimeComparator());
					
					TimeFlowIS tempcard = tfislist.get(0);
					// update mainCard
					tempcard.setMainCard(true);
					mTimeFlowDB.coverageTimeFlowIS(false, tempcard);
					// add a new TimeCardRelation
					TimeCardRelation tcRelation = new TimeCardRelation(isids.get(j));
					tcRelation.setTimecardid(tempcard.getID());
					tcRelation.setCount(1);
					// Date.getYear gives years since 1900, so a 2014 start stores 114.
					tcRelation.setRecentYear(tempcard.getSTARTTIME().getYear());
					mTimeFlowDB.addTimeCardRelationObject(tcRelation);
					
					if (tfislist.size() > 1) {
						for (int m = 1; m < tfislist.size(); m++) {
							// The relation is re-read for every later card, so each sees earlier
							// increments: with main ID X, the second card becomes X000001 and the
							// third X000002.
							JSONObject returnobj = getTimeCardSum(mTimeFlowDB, tfislist.get(m).getISID());
							try {
								DecimalFormat df = new DecimalFormat("000000");
								int count = returnobj.getInt("count");
								String count_curr = df.format(count);
								String mainId = returnobj.getString("mainId");
								// Removal goes by the current ID, so it must come before setID;
								// the card is then saved under its new key.
								mTimeFlowDB.removeTimeFlowISByID(tfislist.get(m).getID());
								tfislist.get(m).setID(mainId + (count_curr));
								mTimeFlowDB.coverageTimeFlowIS(false, tfislist.get(m));
								updateTimeCardRelation(mTimeFlowDB, tfislist.get(m), true);
							} catch (Exception e) {
								// A failure in any step is logged and the loop moves on to the
								// next card.
								log.error(OriLog.logStack(e));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Points the first relation of the card's ISID at whichever group member is flagged main (the
	 * last one if several), sets recent year from this card's start, optionally adds one to count,
	 * and returns the save result.
	 */
	private static boolean updateTimeCardRelation(TimeFlowDBProxy mTimeFlowDB, TimeFlowIS tfis, boolean countFlag){
		boolean res = false;
		List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(tfis.getISID());
		TimeCardRelation tcRelation = null;
		if (tcRelations != null) {
			tcRelation = tcRelations.get(0);
			List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(tfis.getISID());
			if (tfisList != null && tfisList.size() > 0) {
				for (int i = 0; i < tfisList.size(); i++) {
					TimeFlowIS tfis_temp = tfisList.get(i);
					if(tfis_temp.isMainCard()){
						tcRelation.setTimecardid(tfis_temp.getID());
					}
				}
			}
			tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
			if(countFlag){
				int count = tcRelation.getCount();
				count++;
				tcRelation.setCount(count);
			}
		}
		res = mTimeFlowDB.updateTimeCardRelationObject(tcRelation);
		return res;
	}
	
	/**
	 * Orders cards by start time, earliest first; a null start time throws.
	 */
	static class StarttimeComparator implements Comparator{   
		public int compare(Object object1, Object object2){   
			 TimeFlowIS p1 = (TimeFlowIS) object1;
			 TimeFlowIS p2 = (TimeFlowIS) object2;
			 return p1.getSTARTTIME().compareTo(p2.getSTARTTIME());
		}
	}
	
	/**
	 * Returns mainId, count and recentYear from the first relation for the ISID, or an empty
	 * object when none exists.
	 */
	private static JSONObject getTimeCardSum(TimeFlowDBProxy mTimeFlowDB, String isid) {
		JSONObject returnobj = new JSONObject();
		// query the TimeCardRelations of the given isid
		List<TimeCardRelation> relations = mTimeFlowDB.getTimeCardRelationByISID(isid);
		if (relations != null && relations.size() > 0) {
			TimeCardRelation rel = relations.get(0);
			try {
				returnobj.put("mainId", rel.getTimecardid());
				returnobj.put("count", rel.getCount());
				returnobj.put("recentYear", rel.getRecentYear());
			} catch (JSONException e) {
			}
		}
		return returnobj;
	}
}
