/*
 * Common shape of the time-flow table records: identifiers, a type, start and end times, and a
 * JSON form. A record that has no such field fills it with null or 0; TimeCardRelation, for one,
 * returns null times and type 0.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

/**
 * 时间流各表记录的公共接口。实现类须有public的JSONObject构造方法，TimeFlowDBProxy按反射由查询结果创建记录。
 */
public interface TFObject {

	public String getID();

	public void setID(String id);

	public String getUId();

	public void setUId(String value);

	public String getTPID();

	public String getISID();

	public void setISID(String isid);

	public int getTYPE();

	public Date getSTARTTIME();

	public Date getENDTIME();

	public void setSTARTTIME(Date start);

	public void setENDTIME(Date end);

	public JSONObject toJSONObject();
}
