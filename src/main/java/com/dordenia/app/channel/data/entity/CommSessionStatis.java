/*
 * Per-contact, per-account counters kept in a map keyed by statistic type, plus the last message
 * id recorded for each type. The update methods recreate either map if it was set to null, so they
 * can be called on any instance.
 */
package com.dordenia.app.channel.data.entity;

import java.util.HashMap;

/**
 * 与某联系人在某账号下的会话沟通量统计。
 */
public class CommSessionStatis {

	private String id;
	private String contactId;
	private String statisChnlAccID;
	private String statisType;
	private HashMap<String, String> lastMsgIDs = new HashMap<String, String>();
	private HashMap<String, Integer> statisInfo = new HashMap<String, Integer>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getStatisChnlAccID() {
		return statisChnlAccID;
	}

	public void setStatisChnlAccID(String statisChnlAccID) {
		this.statisChnlAccID = statisChnlAccID;
	}

	public String getStatisType() {
		return statisType;
	}

	public void setStatisType(String statisType) {
		this.statisType = statisType;
	}

	public HashMap<String, String> getLastMsgIDs() {
		return lastMsgIDs;
	}

	public void setLastMsgIDs(HashMap<String, String> lastMsgIDs) {
		this.lastMsgIDs = lastMsgIDs;
	}

	public HashMap<String, Integer> getStatisInfo() {
		return statisInfo;
	}

	public void setStatisInfo(HashMap<String, Integer> statisInfo) {
		this.statisInfo = statisInfo;
	}

	public void setLastMsgID(String statisType, String msgID) {
		if (lastMsgIDs == null) {
			lastMsgIDs = new HashMap<String, String>();
		}
		// Overwrites any earlier id stored for the same type.
		lastMsgIDs.put(statisType, msgID);
	}

	public void plusStatis(String statisType, int num) {
		if (statisInfo == null) {
			statisInfo = new HashMap<String, Integer>();
		}
		Integer old = statisInfo.get(statisType);
		// A missing type counts as 0, so a first call with num 3 stores 3.
		statisInfo.put(statisType, (old == null ? 0 : old) + num);
	}

	/** 减少计数，不小于0 */
	public void minusStatis(String statisType, int num) {
		if (statisInfo == null) {
			statisInfo = new HashMap<String, Integer>();
		}
		Integer old = statisInfo.get(statisType);
		// The result is clamped at 0, e.g. a stored 2 minus 5 stores 0 instead of -3.
		statisInfo.put(statisType, Math.max(0, (old == null ? 0 : old) - num));
	}
}
