/*
 * Turns JSONObject payloads into the channel entity types, with one private builder per type;
 * jsonToEntity picks the builder from the requested Class. Each builder creates an empty entity
 * and calls a setter only for keys whose isNull check is false. Nested objects become HashMaps,
 * and arrays become lists through the array helpers. Date and byte[] fields are cast from objects
 * already held in the JSONObject rather than parsed from text. A JSONException inside a builder is
 * logged and makes the whole result null, while a helper failure nulls only its own list field.
 */
package com.dordenia.app.channel.data.util;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelAction;
import com.dordenia.sysplat.common.data.ChannelContentType;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JDataConverter {
	
    /**
     * Shared static logger; every catch block writes the stack text from OriLog.logStack here
     * before returning null.
     */
    protected static Logger logger = OriLog.getLogger(JDataConverter.class);

	private static JDataConverter inst = null;
	
	/**
	 * Lazily creates the shared converter on the first call and returns it from then on. The class
	 * declares no constructor, so the implicit public one can also create separate instances.
	 */
	public static JDataConverter getInstance(){
		if (inst == null){
			inst = new JDataConverter();
		}
		return inst;
	}
	
	/**
	 * JSONObject=>Entity
	 * 
	 * @param json json对象
	 * @param cls 类名
	 * @return Entity
	 */
	@SuppressWarnings("rawtypes")
	public Object jsonToEntity(JSONObject json, Class cls) {
		// Null input returns before any class test, so null comes back both here and when a
		// builder's JSON read fails; callers get the same value in both cases.
		if(json == null){
			return null;
		}
		// Classes are compared with equals, so only the exact listed classes match, and a subclass
		// falls through to the RuntimeException. A null cls throws NullPointerException at this
		// call.
		if (cls.equals(ChannelMessage.class)) {
			return this.toChannelMessage(json);
		}else if(cls.equals(ChannelContact.class)){
			return this.toChannelContact(json);
		}else if (cls.equals(CommSessionStatis.class)){
			return this.toCommSessionStatis(json);
		}else if(cls.equals(ChannelAccount.class)){
			return toChannelAccount(json);
		}else if(cls.equals(ChannelHandleTask.class)){
			return this.toChannelHandleTask(json);
		}else if(cls.equals(ChannelAppInfo.class)){
			return this.toChannelAppInfo(json);
		}else if(cls.equals(ChannelDef.class)){
			return this.toChannelDef(json);
		}else if(cls.equals(ChannelMessageBarathrum.class)){
			return this.toChannelMessageBarathrum(json);
		}
		throw new RuntimeException("JSONObject--->Object converte error!");
	}
	
	/**
	 * Only JSONException is caught, so a ClassCastException from the Date, Integer or other casts
	 * below propagates to jsonToEntity's caller instead of yielding null.
	 */
	private ChannelMessage toChannelMessage(JSONObject jsobj) {
		try {
			ChannelMessage chnlmsg = new ChannelMessage();
			if(!jsobj.isNull("id"))
				chnlmsg.setId(jsobj.getString("id"));
			if(!jsobj.isNull("messageID"))
				chnlmsg.setMessageID(jsobj.getString("messageID"));
			if(!jsobj.isNull("accountId"))
				chnlmsg.setAccountId(jsobj.getString("accountId"));
			if(!jsobj.isNull("channelName"))
				chnlmsg.setChannelName(jsobj.getString("channelName"));
			// sentDate and receivedDate must already be java.util.Date objects inside the
			// JSONObject; a date held as a string fails this cast.
			if(!jsobj.isNull("sentDate"))
				chnlmsg.setSentDate((java.util.Date)jsobj.get("sentDate"));
			if(!jsobj.isNull("receivedDate"))
				chnlmsg.setReceivedDate((java.util.Date)jsobj.get("receivedDate"));
			if(!jsobj.isNull("size"))
				chnlmsg.setSize(jsobj.getInt("size"));
			if(!jsobj.isNull("type"))
				chnlmsg.setType(jsobj.getString("type"));
			if(!jsobj.isNull("fromAddr"))
				chnlmsg.setFromAddr(jsobj.getString("fromAddr"));
			// toAddr goes through arrayToList, which returns null instead of throwing when reading
			// the array fails, so the message can receive a null recipient list.
			if(!jsobj.isNull("toAddr"))
				chnlmsg.setToAddr(arrayToList(jsobj.getJSONArray("toAddr")));
			if(!jsobj.isNull("extensions")){
				HashMap<String, Object> exts = new HashMap<String, Object>();
				JSONObject innerObj = jsobj.getJSONObject("extensions");
				// Walks the backing map from getMap(), keeping scalar values as they are and
				// turning nested JSONArray values into List<String>. For example,
				// {"cc":["a","b"],"n":3} becomes cc=[a, b] and n=3, while nested JSONObjects are
				// stored unchanged.
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					Object valueobj = en.getValue();
					if(valueobj instanceof JSONArray)
						exts.put(en.getKey(), arrayToList((JSONArray)en.getValue()));
					else
						exts.put(en.getKey(), valueobj);
				}
				chnlmsg.setExtensions(exts);
			}
			if(!jsobj.isNull("flags")){
				HashMap<String, Integer> flags = new HashMap<String, Integer>();
				JSONObject innerObj = jsobj.getJSONObject("flags");
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					// Each flag value must be an Integer object; a value of another type throws
					// ClassCastException here, outside the JSONException catch.
					flags.put(en.getKey(), (Integer)en.getValue());
				}
				chnlmsg.setFlags(flags);
			}
			if(!jsobj.isNull("subject"))
				chnlmsg.setSubject(jsobj.getString("subject"));
			if(!jsobj.isNull("contentType"))
				chnlmsg.setContentType(jsobj.getString("contentType"));
			if(!jsobj.isNull("body"))
				chnlmsg.setBody(jsobj.getString("body"));
			// Attachments are built by attArrayToList; a failure in any one element replaces the
			// whole list with null.
			if(!jsobj.isNull("attachments"))
				chnlmsg.setAttachments(attArrayToList(jsobj.getJSONArray("attachments")));
			if(!jsobj.isNull("clazz"))
				chnlmsg.setClazz(jsobj.getString("clazz"));
			if(!jsobj.isNull("infoId"))
				chnlmsg.setInfoId(jsobj.getString("infoId"));
			if(!jsobj.isNull("hascounted"))
				chnlmsg.setHascounted(jsobj.getBoolean("hascounted"));
			return chnlmsg;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Builds a List<String> by calling optString on each index in order. Any exception, including
	 * one from a null array, is logged and returns null rather than a partial list.
	 */
	private List<String> arrayToList(JSONArray array) {
		try {
			List<String> list = new ArrayList<String>();
			for(int i=0; i<array.length(); i++){
				list.add(array.optString(i));
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Each element must be a JSONObject. A fresh Attachment is appended for every element, even
	 * one with no readable keys. Catching Exception here also covers the byte[] cast, so one bad
	 * element makes the whole result null.
	 */
	private List<Attachment> attArrayToList(JSONArray array) {
		try {
			List<Attachment> list = new ArrayList<Attachment>();
			for(int i=0; i<array.length(); i++){
				Attachment attach = new Attachment();
				JSONObject obj = array.getJSONObject(i);
				if(!obj.isNull("id"))
					attach.setId(obj.getString("id"));
				if(!obj.isNull("fileId"))
					attach.setFileId((byte[])obj.get("fileId"));
				if(!obj.isNull("fileName"))
					attach.setFileName(obj.getString("fileName"));
				if(!obj.isNull("type"))
					attach.setType(obj.getString("type"));
				if(!obj.isNull("size"))
					attach.setSize(obj.getInt("size"));
				if(!obj.isNull("contentId"))
					attach.setContentId(obj.getString("contentId"));
				if(!obj.isNull("filePath"))
					attach.setFilePath(obj.getString("filePath"));
				if(!obj.isNull("contentType"))
					attach.setContentType(obj.getString("contentType"));
				if(!obj.isNull("infoId"))
					attach.setInfoId(obj.getString("infoId"));
				// isDelSrcFile is read as a boolean, while isAttchID and isAttchComplete below are
				// read as strings.
				if(!obj.isNull("isDelSrcFile"))
					attach.setIsDelSrcFile(obj.getBoolean("isDelSrcFile"));
				if(!obj.isNull("isAttchID"))
					attach.setIsAttchID(obj.getString("isAttchID"));
				if(!obj.isNull("isAttchComplete"))
					attach.setIsAttchComplete(obj.getString("isAttchComplete"));
				list.add(attach);
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	private ChannelContact toChannelContact(JSONObject jsobj) {
		try {
			ChannelContact contact = new ChannelContact();
			if(!jsobj.isNull("id"))
				contact.setId(jsobj.getString("id"));
			if(!jsobj.isNull("contactId"))
				contact.setContactId(jsobj.getString("contactId"));
			if(!jsobj.isNull("contactType"))
				contact.setContactType(jsobj.getString("contactType"));
			if(!jsobj.isNull("contactName"))
				contact.setContactName(jsobj.getString("contactName"));
			if(!jsobj.isNull("contactAddr"))
				contact.setContactAddr(jsobj.getString("contactAddr"));
			// contentHead, like an attachment's fileId, must be a byte[] object held in the JSON;
			// a string value fails the cast, and that ClassCastException is not caught here.
			if(!jsobj.isNull("contactHead"))
				contact.setContactHead((byte[])jsobj.get("contactHead"));
			if(!jsobj.isNull("hasLinkPipsContact"))
				contact.setHasLinkPipsContact(jsobj.getBoolean("hasLinkPipsContact"));
			if(!jsobj.isNull("pipsContactid"))
				contact.setPipsContactid(jsobj.getString("pipsContactid"));
			return contact;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	private CommSessionStatis toCommSessionStatis(JSONObject jsobj) {
		try {
			CommSessionStatis statis = new CommSessionStatis();
			if(!jsobj.isNull("id"))
				statis.setId(jsobj.getString("id"));
			if(!jsobj.isNull("contactId"))
				statis.setContactId(jsobj.getString("contactId"));
			if(!jsobj.isNull("statisChnlAccID"))
				statis.setStatisChnlAccID(jsobj.getString("statisChnlAccID"));
			if(!jsobj.isNull("statisType"))
				statis.setStatisType(jsobj.getString("statisType"));
			if(!jsobj.isNull("lastMsgIDs")){
				HashMap<String, String> lastMsgIDs = new HashMap<String, String>();
				JSONObject innerObj = jsobj.getJSONObject("lastMsgIDs");
				// lastMsgIDs values are cast to String and statisInfo values below are cast to
				// Integer. A value of another type throws ClassCastException, which the
				// JSONException catch does not handle.
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					lastMsgIDs.put(en.getKey(), (String)en.getValue());
				}
				statis.setLastMsgIDs(lastMsgIDs);
			}
			if(!jsobj.isNull("statisInfo")){
				HashMap<String, Integer> statisInfo = new HashMap<String, Integer>();
				JSONObject innerObj = jsobj.getJSONObject("statisInfo");
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					statisInfo.put(en.getKey(), (Integer)en.getValue());
				}
				statis.setStatisInfo(statisInfo);
			}
			return statis;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	private ChannelAccount toChannelAccount(JSONObject jsobj) {
		try {
			ChannelAccount account = new ChannelAccount();
			if(!jsobj.isNull("id")){
				account.setId(jsobj.getString("id"));
			}
			if(!jsobj.isNull("username")){
				account.setUsername(jsobj.getString("username"));
			}
			if(!jsobj.isNull("accountname")){
				account.setAccountname(jsobj.getString("accountname"));
			}
			if(!jsobj.isNull("password")){
				account.setPassword(jsobj.getString("password"));
			}
			if(!jsobj.isNull("chnldefref")){
				account.setChnldefref(jsobj.getString("chnldefref"));
			}
			// This map is what ChannelPolicyUtil.getPolicyValue later reads. Keys are kept exactly
			// as in the JSON, and every value must be a String object.
			if(!jsobj.isNull("policy")){
				HashMap<String, String> policy = new HashMap<String, String>();
				JSONObject innerObj = jsobj.getJSONObject("policy");
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					policy.put(en.getKey(), (String)en.getValue());
				}
				account.setPolicy(policy);
			}
			if(!jsobj.isNull("status")){
				// Status is resolved by name through ChnlAccountStatus.getStatusByName rather than
				// valueOf.
				account.setStatus(ChannelAccount.ChnlAccountStatus.getStatusByName(jsobj.getString("status")));
			}
			if(!jsobj.isNull("cid")){
				account.setCid(jsobj.getString("cid"));
			}
			if(!jsobj.isNull("isdefault")){
				account.setIsdefault(jsobj.getBoolean("isdefault"));
			}
			if(!jsobj.isNull("lastReceivedDate")){
				// lastReceivedDate must already be a java.util.Date object in the JSON.
				account.setLastReceivedDate((java.util.Date)jsobj.get("lastReceivedDate"));
			}
			if(!jsobj.isNull("delete")){
				account.setDelete(jsobj.getBoolean("delete"));
			}
			if(!jsobj.isNull("extensions")){
				HashMap<String, String> extensions = new HashMap<String, String>();
				JSONObject innerObj = jsobj.getJSONObject("extensions");
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					extensions.put(en.getKey(), (String)en.getValue());
				}
				account.setExtensions(extensions);
			}
			return account;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	private ChannelHandleTask toChannelHandleTask(JSONObject jsobj) {
		try {
			ChannelHandleTask task = new ChannelHandleTask();
			if(!jsobj.isNull("id")){
				task.setId(jsobj.getString("id"));
			}
			if(!jsobj.isNull("taskNo")){
				task.setTaskNo(jsobj.getString("taskNo"));
			}
			if(!jsobj.isNull("taskType")){
				// taskType, type and handleStatus are resolved with valueOf on the exact string,
				// whereas toChannelDef resolves ChannelType through getEnumByValue instead.
				task.setTaskType(ChannelHandleTask.TaskType.valueOf(jsobj.getString("taskType")));
			}
			if(!jsobj.isNull("messageID")){
				task.setMessageID(jsobj.getString("messageID"));
			}
			if(!jsobj.isNull("accountID")){
				task.setAccountID(jsobj.getString("accountID"));
			}
			if(!jsobj.isNull("type")){
				task.setType(ChannelType.valueOf(jsobj.getString("type")));
			}
			
			if(!jsobj.isNull("handleTime")){
				task.setHandleTime((java.util.Date)jsobj.get("handleTime"));
			}
			if(!jsobj.isNull("completeTime")){
				task.setCompleteTime((java.util.Date)jsobj.get("completeTime"));
			}
			if(!jsobj.isNull("handleStatus")){
				task.setHandleStatus(ChannelHandleTask.HandleStatus.valueOf(jsobj.getString("handleStatus")));
			}
			if(!jsobj.isNull("handleResult")){
				task.setHandleResult(jsobj.getString("handleResult"));
			}
			if(!jsobj.isNull("extensions")){
				HashMap<String, String> extensions = new HashMap<String, String>();
				JSONObject innerObj = jsobj.getJSONObject("extensions");
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					// Extension values are cast to String; a non-string value stops the build with
					// a ClassCastException, which the JSONException catch does not handle.
					extensions.put(en.getKey(), (String)en.getValue());
				}
				task.setExtensions(extensions);
			}
			return task;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Follows the toChannelHandleTask pattern: both dates are cast from stored Date objects,
	 * infoStatus is matched with valueOf, and extension values must be Strings.
	 */
	private ChannelAppInfo toChannelAppInfo(JSONObject jsobj) {
		try {
			ChannelAppInfo info = new ChannelAppInfo();
			if(!jsobj.isNull("id")){
				info.setId(jsobj.getString("id"));
			}
			if(!jsobj.isNull("infoName")){
				info.setInfoName(jsobj.getString("infoName"));
			}
			if(!jsobj.isNull("createTime")){
				info.setCreateTime((java.util.Date)jsobj.get("createTime"));
			}
			if(!jsobj.isNull("completeTime")){
				info.setCompleteTime((java.util.Date)jsobj.get("completeTime"));
			}
			if(!jsobj.isNull("infoStatus")){
				info.setInfoStatus(ChannelAppInfo.InfoStatus.valueOf(jsobj.getString("infoStatus")));
			}
			if(!jsobj.isNull("description")){
				info.setDescription(jsobj.getString("description"));
			}
			if(!jsobj.isNull("extensions")){
				HashMap<String, String> extensions = new HashMap<String, String>();
				JSONObject innerObj = jsobj.getJSONObject("extensions");
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					extensions.put(en.getKey(), (String)en.getValue());
				}
				info.setExtensions(extensions);
			}
			return info;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Differs from the other builders in three ways. port is read as a string, though each
	 * protocol's port is read as an int. Extra data comes from the singular key "extension".
	 * protocols, contentType and actions go through helpers that return null on failure, so the
	 * definition can receive null lists.
	 */
	private ChannelDef toChannelDef(JSONObject jsobj) {
		try {
			ChannelDef chnldef = new ChannelDef();
			if(!jsobj.isNull("id"))
				chnldef.setId(jsobj.getString("id"));
			if(!jsobj.isNull("name"))
				chnldef.setName(jsobj.getString("name"));
			if(!jsobj.isNull("vendor"))
				chnldef.setVendor(jsobj.getString("vendor"));
			if(!jsobj.isNull("type"))
				chnldef.setType(ChannelType.getEnumByValue(jsobj.getString("type")));
			if(!jsobj.isNull("status"))
				chnldef.setStatus(jsobj.getString("status"));
			if(!jsobj.isNull("domain"))
				chnldef.setDomain(jsobj.getString("domain"));
			if(!jsobj.isNull("port"))
				chnldef.setPort(jsobj.getString("port"));
			//protocols
			if(!jsobj.isNull("protocols"))
				chnldef.setProtocols(protocolArrayToList(jsobj.getJSONArray("protocols")));
			//contentType
			if(!jsobj.isNull("contentType"))
				chnldef.setContentType(contentTypeArrayToList(jsobj.getJSONArray("contentType")));
			//actions
			if(!jsobj.isNull("actions"))
				chnldef.setActions(actionArrayToList(jsobj.getJSONArray("actions")));
			if(!jsobj.isNull("policy"))
				chnldef.setPolicy(jsobj.getString("policy"));
			//extension
			if(!jsobj.isNull("extension")){
				HashMap<Object, Object> extensions = new HashMap<Object, Object>();
				JSONObject innerObj = jsobj.getJSONObject("extension");
				for(Map.Entry<String, Object> en : innerObj.getMap().entrySet()){
					// Keys and values are stored without conversion, so nested JSONArray or
					// JSONObject values stay in their JSON form, unlike the list conversion in
					// toChannelMessage.
					extensions.put(en.getKey(), (Object)en.getValue());
				}
				chnldef.setExtension(extensions);
			}
			return chnldef;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Each element must be a JSONObject. port is read with getInt and smtpauth with getBoolean,
	 * and any exception turns the whole list into null.
	 */
	private List<ChannelProtocol> protocolArrayToList(JSONArray array) {
		try {
			List<ChannelProtocol> list = new ArrayList<ChannelProtocol>();
			for(int i=0; i<array.length(); i++){
				ChannelProtocol cp = new ChannelProtocol();
				JSONObject obj = array.getJSONObject(i);
				if(!obj.isNull("id"))
					cp.setId(obj.getString("id"));
				if(!obj.isNull("name"))
					cp.setName(obj.getString("name"));
				if(!obj.isNull("type"))
					cp.setType(obj.getString("type"));
				if(!obj.isNull("server"))
					cp.setServer(obj.getString("server"));
				if(!obj.isNull("port"))
					cp.setPort(obj.getInt("port"));
				if(!obj.isNull("smtpauth"))
					cp.setSmtpauth(obj.getBoolean("smtpauth"));
				if(!obj.isNull("auth"))
					cp.setAuth(obj.getString("auth"));
				list.add(cp);
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Maps each string element through ChannelContentType.getEnumByValue in array order and adds
	 * whatever that lookup returns. An exception anywhere returns null.
	 */
	private List<ChannelContentType> contentTypeArrayToList(JSONArray array) {
		try {
			List<ChannelContentType> list = new ArrayList<ChannelContentType>();
			for(int i=0; i<array.length(); i++){
				list.add(ChannelContentType.getEnumByValue(array.getString(i)));
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Works like contentTypeArrayToList, but resolves each string through
	 * ChannelAction.getEnumByValue.
	 */
	private List<ChannelAction> actionArrayToList(JSONArray array) {
		try {
			List<ChannelAction> list = new ArrayList<ChannelAction>();
			for(int i=0; i<array.length(); i++){
				list.add(ChannelAction.getEnumByValue(array.getString(i)));
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Only id and messageID are read; any other keys in the JSON are ignored.
	 */
	private ChannelMessageBarathrum toChannelMessageBarathrum(JSONObject jsobj) {
		try {
			ChannelMessageBarathrum chnlmb = new ChannelMessageBarathrum();
			if(!jsobj.isNull("id"))
				chnlmb.setId(jsobj.getString("id"));
			if(!jsobj.isNull("messageID"))
				chnlmb.setMessageID(jsobj.getString("messageID"));
			return chnlmb;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
}
