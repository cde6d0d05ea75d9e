package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;

import java.util.HashMap;
import java.util.List;

/**
 * class: ChannelAppInfoManager 
 * 
 * Application Information manager
 *
 */
public class ChannelAppInfoManager{
	
	private static ChannelAppInfoManager inst = null;
	
	/**
	 * Created lazily on first call. Synchronized so that concurrent first calls still share one
	 * instance.
	 */
	public synchronized static ChannelAppInfoManager getInstance() {
		if(inst==null)
			inst = new ChannelAppInfoManager();
		return inst;
	}
	
	/**
	 * add channel application information
	 * @param appInfo 
	 * @return ID or null
	 * @throws Exception
	 */
	public String addChnlAppInfo(ChannelAppInfo appInfo) throws Exception{
		// Duplicates are detected by infoName alone. When a record with that name exists, nothing
		// is saved and null is returned.
		if(appInfoExisting(appInfo)) //to avoid repeat , check it
			return null;
		//save data
		return (String)DataAccessor.getInstance().saveUpdateEntity(appInfo);
	}
	/**
	 * query channel application info by condition
	 * @param query
	 * @return
	 * @throws Exception
	 */
	public List<ChannelAppInfo> queryChnlAppInfo(HashMap<String,Object> query) throws Exception{
		return (List<ChannelAppInfo>) DataAccessor.getInstance().queryEntitys(ChannelAppInfo.class, query);
	}
	/**
	 * amend channel application info
	 * @param appInfo
	 * @return ID 
	 * @throws Exception
	 */
	public String amendChnlAppInfo(ChannelAppInfo appInfo) throws Exception{
		// No existence check here, so an update may give a record an infoName that another record
		// already uses.
		return (String)DataAccessor.getInstance().saveUpdateEntity(appInfo);
	}
	/**
	 * delete channel app info by id
	 * @param appInfoId
	 * @return true or false
	 * @throws Exception
	 */
	public boolean delChnlAppInfo(String appInfoId) throws Exception{
		return  (boolean) DataAccessor.getInstance().deleteEntityByID(ChannelAppInfo.class, appInfoId);
	}
	
	//check data is or not existing in db
	private boolean appInfoExisting(ChannelAppInfo appInfo)throws Exception {
		Boolean ret = false;
		HashMap<String , Object> filters = new HashMap<>();
		// Only infoName is filtered on. A null name is put into the filter unchanged.
		filters.put("infoName", appInfo.getInfoName());
		List<ChannelAppInfo> list = DataAccessor.getInstance().queryEntitys(ChannelAppInfo.class, filters);
		if(list.size()>0)
			ret = true;
		return ret;
	}
	
	
	
}
