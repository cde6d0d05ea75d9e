/*
 * Reminder record mapped to and from JSON. The JSON constructor reads each field and uses a
 * default when it is absent, and toJSONObject writes the fields back under the same keys. The
 * TFObject accessors and the named getters and setters share the same fields, for example getTYPE
 * and getType. It has no template id, so getTPID returns null.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

/**
 * 提醒记录（TFDB.NOTIFYRECORD）：stime到etime之间应提醒，type 0为开始前提醒，1为结束前提醒
 */
public class NotifyRecord implements TFObject {

	private String id;
	private String uid;
	private String pipsID;
	private String isid;
	private Date stime;
	private Date etime;
	private boolean notified;
	private int type;

	public NotifyRecord() {
	}

	public NotifyRecord(JSONObject json) {
		this.id = TimeFlowIS.optString(json, "id");
		this.uid = TimeFlowIS.optString(json, "uid");
		// The JSON key is lower-case pipsid, while the field is pipsID.
		this.pipsID = TimeFlowIS.optString(json, "pipsid");
		this.isid = TimeFlowIS.optString(json, "isid");
		// A time may arrive as a Date, as milliseconds or as formatted text. toDate turns each of
		// these into a Date, or into null.
		this.stime = TimeFlowIS.toDate(json.opt("stime"));
		this.etime = TimeFlowIS.toDate(json.opt("etime"));
		this.notified = json.optBoolean("notified", false);
		// A missing type means 0, the before-start kind.
		this.type = json.optInt("type", 0);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// id and uid are left out when unset; all other fields are always written.
			if (id != null) obj.put("id", id);
			if (uid != null) obj.put("uid", uid);
			obj.put("pipsid", pipsID);
			obj.put("isid", isid);
			obj.put("stime", stime);
			obj.put("etime", etime);
			obj.put("notified", notified);
			obj.put("type", type);
		} catch (JSONException e) {
			OriLog.getLogger(NotifyRecord.class).error(OriLog.logStack(e));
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
		return type;
	}

	@Override
	public Date getSTARTTIME() {
		return stime;
	}

	@Override
	public Date getENDTIME() {
		return etime;
	}

	@Override
	public void setSTARTTIME(Date start) {
		this.stime = start;
	}

	@Override
	public void setENDTIME(Date end) {
		this.etime = end;
	}

	public String getPipsID() {
		return pipsID;
	}

	public void setPipsID(String pipsID) {
		this.pipsID = pipsID;
	}

	public Date getStime() {
		return stime;
	}

	public void setStime(Date stime) {
		this.stime = stime;
	}

	public Date getEtime() {
		return etime;
	}

	public void setEtime(Date etime) {
		this.etime = etime;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
