/*
 * Wraps DbAccess calls on system parameters and named configuration values and returns each
 * outcome as a JSONObject. Every reply starts with returncode 1; a failed check switches it to -3
 * and adds returnmsg, and a success carries its data under result. One shared instance comes from
 * getInstance, and all calls go through its single DbAccess.
 */
package com.dordenia.framework.service.manage.business;

import com.dordenia.framework.service.manage.data.SystemParam;
import com.dordenia.framework.service.manage.db.DbAccess;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.List;

public class SysParamManager {
	/**
	 * 单值模式模式
	 */
	private static SysParamManager inst = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static SysParamManager getInstance() {
		if (null == inst)
			inst = new SysParamManager();
		return inst;
	}

	private DbAccess db = new DbAccess();

	// 增加程序基础数据
	public JSONObject addSysParam(SystemParam param) throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String pname=param.getPname();
		// Only emptiness is checked, so pname must not be null.
		if(pname.length()==0){
			result.put("returncode", -3);
			result.put("returnmsg", "系统参数名称不能为空！");
			return result;
		}
		// Single quotes are doubled inside the SQL literal, e.g. O'Neil becomes pname='O''Neil';
		// any matching row means the name is already taken.
		String condition = "pname='" + pname.replace("'", "''") + "'";
		List<SystemParam> list = db.querySysParams(condition);
		if (list.size() > 0) {
			result.put("returncode", -3);
			result.put("returnmsg", pname + " 系统参数已存在！");
			return result;
		}
		// Creation date and a fixed creator name are set just before the insert.
		param.setPcdate(new Date());
		param.setPcby("dordenia");
		// A null or empty id from the store counts as a failed insert; otherwise the id is written
		// back into param and returned.
		String pid = db.addOrUpdateSysParam(param);
		if (pid != null && !pid.isEmpty())
			param.setId(pid);
		else {
			result.put("returncode", -3);
			result.put("returnmsg", "添加系统参数失败！");
			return result;
		}
		result.put("result", pid);
		return result;
	}

	// 删除程序基础数据
	public JSONObject delSysParam(String condition) throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		// The condition goes to DbAccess unchanged; its boolean is passed through and returncode
		// stays 1 either way.
		boolean bol = db.delSysParam(condition);
		result.put("result", bol);
		return result;
	}

	// 更新程序基础数据
	public JSONObject updateSysParam(SystemParam param) throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String pid = param.getId();
		if(pid==null || pid.isEmpty()){
			result.put("returncode", -3);
			result.put("returnmsg", "系统参数标识不能为空！");
			return result;
		}
		String pname=param.getPname();
		if(pname.length()==0){
			result.put("returncode", -3);
			result.put("returnmsg", "系统参数名称不能为空！");
			return result;
		}
		
		// The record must already exist by id, so an unknown id is refused here instead of being
		// handed to addOrUpdateSysParam.
		String condition = "id='" + pid.replace("'", "''") + "'";
		List<SystemParam> list = db.querySysParams(condition);
		if (list==null || list.isEmpty()) {
			result.put("returncode", -3);
			result.put("returnmsg", pname + " 系统参数不存在！");
			return result;
		}		
		pid = db.addOrUpdateSysParam(param);
		if (pid != null && !pid.isEmpty()) {
			result.put("result", pid);
		} else {
			result.put("returncode", -3);
			result.put("returnmsg", "更新系统参数失败！");
		}
		return result;
	}

	// 查询系统参数信息
	public JSONObject lookSysParams(String condition) throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		List<SystemParam> list = db.querySysParams(condition);
		result.put("result", list);
		return result;
	}

	// 更新旧的频道数据标识
	public JSONObject updateChannelOldData() throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		boolean bol = db.updateChannelOldData();
		result.put("result", bol);
		return result;
	}
	
	//获取支持邮件
	public JSONObject getSupportEmail() throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		// Reads the val field of the config entry named support-email; the three getters below
		// follow the same pattern with their own names.
		JSONObject paramObj = db.getConfigByName("support-email");
		result.put("result", paramObj.optString("val"));
		return result;
	}
	
	//获取下载路径
	public JSONObject getDownLoadUrl() throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		JSONObject paramObj = db.getConfigByName("downloadurl");
		result.put("result", paramObj.optString("val"));
		return result;
	}
	
	//获取产品名称
	public JSONObject getProductName() throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		JSONObject paramObj = db.getConfigByName("product-name");
		result.put("result", paramObj.optString("val"));
		return result;
	}
	
	//获取文件下载路径
		public JSONObject getFileDownLoadUrl() throws Exception {
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			JSONObject paramObj = db.getConfigByName("file-downloadurl");
			result.put("result", paramObj.optString("val"));
			return result;
		}

}
