/*
 * Callbacks MobileAgent makes on a module during a sync. They report progress events, fetch the
 * module's data for a list of {datatype, dataid} items, and save the phone's data and records,
 * returning what was saved.
 */
package com.dordenia.framework.datasync.event;

import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

/**
 * 业务模块的数据同步监听：同步状态变化、提供本机数据、处理同步端传来的数据。
 */
public interface DataSyncListener {

	public void notifyStateChanged(DataSyncEvent event);

	public JSONArray getBusinessDatas(JSONArray jsona);

	public JSONObject handleBusinessData(JSONArray jsona, List<UpdateRecord> list);
}
