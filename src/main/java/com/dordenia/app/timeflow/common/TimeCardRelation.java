/*
 * Anniversary card relation record mapped to and from JSON. It links an isid to its main card id,
 * with a card count and a recent year. It has no times, type or template id: those TFObject
 * accessors return null or 0, and the time setters do nothing.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

/**
 * 纪念日卡片关系（TFDB.TIMECARDRELATION）：主卡片id、已有卡片数和最近的年份（Date.getYear()的值）
 */
public class TimeCardRelation implements TFObject {

	private String id;
	private String uid;
	private String isid;
	private String timecardid;
	private int count;
	private int recentYear;

	/**
	 * Starts a relation for one isid with no id, uid or card, and with a count and recent year of
	 * 0.
	 */
	public TimeCardRelation(String isid) {
		this.isid = isid;
	}

	public TimeCardRelation(JSONObject json) {
		this.id = TimeFlowIS.optString(json, "id");
		this.uid = TimeFlowIS.optString(json, "uid");
		this.isid = TimeFlowIS.optString(json, "isid");
		this.timecardid = TimeFlowIS.optString(json, "timecardid");
		this.count = json.optInt("count", 0);
		// Absent count and recentYear values read as 0.
		this.recentYear = json.optInt("recentYear", 0);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// id and uid are written only when set; the other four fields are always written.
			if (id != null) obj.put("id", id);
			if (uid != null) obj.put("uid", uid);
			obj.put("isid", isid);
			obj.put("timecardid", timecardid);
			obj.put("count", count);
			obj.put("recentYear", recentYear);
		} catch (JSONException e) {
			// A JSON error is logged and the partly filled object is returned.
			OriLog.getLogger(TimeCardRelation.class).error(OriLog.logStack(e));
		}
		return obj;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void setID(String id) {
		this.id = id;
	}

	@Override
	public String getUId() {
		return uid;
	}

	@Override
	public void setUId(String value) {
		this.uid = value;
	}

	@Override
	public String getTPID() {
		return null;
	}

	@Override
	public String getISID() {
		return isid;
	}

	@Override
	public void setISID(String isid) {
		this.isid = isid;
	}

	@Override
	public int getTYPE() {
		return 0;
	}

	@Override
	public Date getSTARTTIME() {
		return null;
	}

	@Override
	public Date getENDTIME() {
		return null;
	}

	/**
	 * Times are not stored, so setting one has no effect.
	 */
	@Override
	public void setSTARTTIME(Date start) {
	}

	@Override
	public void setENDTIME(Date end) {
	}

	public String getTimecardid() {
		return timecardid;
	}

	public void setTimecardid(String timecardid) {
		this.timecardid = timecardid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRecentYear() {
		return recentYear;
	}

	public void setRecentYear(int recentYear) {
		this.recentYear = recentYear;
	}
}
