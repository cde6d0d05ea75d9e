/*
 * Time card record holding its identifiers, type, start and end time and display fields. It is
 * built either new with a generated id or from a JSON row, and toJSONObject writes it back under
 * the same keys. The package helpers optString and toDate are also used by NotifyRecord and
 * TimeCardRelation to read JSON values. They turn a JSON null into a Java null and accept several
 * date forms.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间卡片：时间流上的一条记录（TFDB.TIMEFLOWIS）
 */
public class TimeFlowIS implements TFObject {

	private String id;
	private String uid;
	private String tpid;
	private String isid;
	/**
	 * -1 marks a type that was never set; the JSON constructor uses the same default.
	 */
	private int type = -1;
	private Date starttime;
	private Date endtime;
	//标题
	private String title;
	//继承标题
	private String inhertitle;
	private String infocat;
	//地址标签
	private String labeladdress;
	//源类型
	private int srcType;
	//源子类型
	private String srcChannel;
	//是否过去点数据
	private boolean pastAnchor;
	//纪念日主卡片
	private boolean mainCard;

	/**
	 * 新卡片取一个新的id
	 */
	public TimeFlowIS(String tpid, String isid, int type, Date start, Date end) {
		// The ObjectId text gives each new card its own id; uid and the display fields stay unset.
		this.id = new ObjectId().toStringMongod();
		this.tpid = tpid;
		this.isid = isid;
		this.type = type;
		this.starttime = start;
		this.endtime = end;
	}

	public TimeFlowIS(JSONObject json) {
		this.id = optString(json, "id");
		this.uid = optString(json, "uid");
		this.tpid = optString(json, "tpid");
		this.isid = optString(json, "isid");
		// Missing numbers and flags take defaults: type -1, srcType 0, and false for both
		// booleans.
		this.type = json.optInt("type", -1);
		this.starttime = toDate(json.opt("starttime"));
		this.endtime = toDate(json.opt("endtime"));
		this.title = optString(json, "title");
		this.inhertitle = optString(json, "inhertitle");
		this.infocat = optString(json, "infocat");
		this.labeladdress = optString(json, "labeladdress");
		this.srcType = json.optInt("srcType", 0);
		this.srcChannel = optString(json, "srcChannel");
		// Read from the key isPastAnchor, not pastAnchor.
		this.pastAnchor = json.optBoolean("isPastAnchor", false);
		this.mainCard = json.optBoolean("mainCard", false);
	}

	static String optString(JSONObject json, String key) {
		// An absent key and JSONObject.NULL both become null. Any other value is turned to text
		// with toString, so the number 5 becomes "5".
		Object v = json.opt(key);
		return v == null || v == JSONObject.NULL ? null : v.toString();
	}

	/**
	 * 库中的时间是Date；手机同步等处也可能给毫秒数或"yyyy-MM-dd HH:mm:ss"文本
	 */
	static Date toDate(Object v) {
		// A Date is returned as it is. A Number, whether Long or Integer, is taken as epoch
		// milliseconds. A non-empty string is parsed in the default time zone.
		if (v instanceof Date) {
			return (Date) v;
		}
		if (v instanceof Number) {
			return new Date(((Number) v).longValue());
		}
		if (v instanceof String && ((String) v).length() > 0) {
			try {
				// A new formatter is made on each call, because SimpleDateFormat keeps parse state
				// and cannot be shared between threads.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) v);
			} catch (Exception e) {
				// Unparsable text is logged as a warning and falls through to null, as empty
				// strings and all other types do.
				OriLog.getLogger(TimeFlowIS.class).warn("Bad date: " + v);
			}
		}
		return null;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// The four identifiers are left out when null. The other fields are always written,
			// under the keys the JSON constructor reads.
			if (id != null) obj.put("id", id);
			if (uid != null) obj.put("uid", uid);
			if (tpid != null) obj.put("tpid", tpid);
			if (isid != null) obj.put("isid", isid);
			obj.put("type", type);
			obj.put("starttime", starttime);
			obj.put("endtime", endtime);
			obj.put("title", title);
			obj.put("inhertitle", inhertitle);
			obj.put("infocat", infocat);
			obj.put("labeladdress", labeladdress);
			obj.put("srcType", srcType);
			obj.put("srcChannel", srcChannel);
			obj.put("isPastAnchor", pastAnchor);
			obj.put("mainCard", mainCard);
		} catch (JSONException e) {
			// A JSON error is logged and the partly filled object is returned.
			OriLog.getLogger(TimeFlowIS.class).error(OriLog.logStack(e));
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
		return tpid;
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
		return starttime;
	}

	@Override
	public Date getENDTIME() {
		return endtime;
	}

	@Override
	public void setSTARTTIME(Date start) {
		this.starttime = start;
	}

	@Override
	public void setENDTIME(Date end) {
		this.endtime = end;
	}

	public String getTITLE() {
		return title;
	}

	public void setTITLE(String title) {
		this.title = title;
	}

	public String getInhertitle() {
		return inhertitle;
	}

	public void setInhertitle(String inhertitle) {
		this.inhertitle = inhertitle;
	}

	public String getInfocat() {
		return infocat;
	}

	public void setInfocat(String infocat) {
		this.infocat = infocat;
	}

	public String getLabeladdress() {
		return labeladdress;
	}

	public void setLabeladdress(String labeladdress) {
		this.labeladdress = labeladdress;
	}

	public int getSrcType() {
		return srcType;
	}

	public void setSrcType(int srcType) {
		this.srcType = srcType;
	}

	public String getSrcChannel() {
		return srcChannel;
	}

	public void setSrcChannel(String srcChannel) {
		this.srcChannel = srcChannel;
	}

	public boolean isPastAnchor() {
		return pastAnchor;
	}

	public void setPastAnchor(boolean pastAnchor) {
		this.pastAnchor = pastAnchor;
	}

	public boolean isMainCard() {
		return mainCard;
	}

	public void setMainCard(boolean mainCard) {
		this.mainCard = mainCard;
	}
}
