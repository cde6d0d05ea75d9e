/*
 * Exposes the channel back end as a bus service: each public handler receives a reply object and a
 * request object, reads typed values from the nested "request" object by fixed upper-case keys,
 * hands them to one manager or accessor, and writes "result" plus "returncode" into the reply.
 * Failures go through one pattern: the stack text is logged and stored as "returnmsg" with
 * returncode -3, so a handler returns normally instead of throwing back to the bus. The only state
 * held here is the logger. The two IS send handlers differ: they build a ChannelMessage from
 * request fields themselves (recipients, subject, HTML body, attachments) before passing it to
 * ChnlPipePoolEx.
 */
package com.dordenia.app.channel.service;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.core.ChannelAppInfoManager;
import com.dordenia.app.channel.business.core.ChannelContactManager;
import com.dordenia.app.channel.business.core.ChannelHandleTaskManager;
import com.dordenia.app.channel.business.core.ChannelManager;
import com.dordenia.app.channel.business.core.ChannelMessageBarathrumMger;
import com.dordenia.app.channel.business.core.ChnlAccountManager;
import com.dordenia.app.channel.business.core.ChnlEventManager;
import com.dordenia.app.channel.business.core.ChnlMessageManager;
import com.dordenia.app.channel.business.core.ChnlPollRecvEventManager;
import com.dordenia.app.channel.business.core.CommSessionStatisManager;
import com.dordenia.app.channel.business.init.InitChannelService;
import com.dordenia.app.channel.business.storage.BasicManager;
import com.dordenia.app.channel.business.storage.ChannelRepository;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.app.channel.data.event.MessageListener;
import com.dordenia.app.channel.data.event.PollRecvListener;
import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.ChnlPipePoolEx;
import com.dordenia.app.channel.pipe.util.EMailUtils;
import com.dordenia.app.channel.update.ChannelUpExeMain;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.MetaFieldDef;
import com.dordenia.sysplat.common.data.OriViewItem;
import com.dordenia.sysplat.common.data.QueryGroup;
import com.dordenia.sysplat.common.data.RecordSetAddition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * <p>沟通服务管理</p>
 */
public class  OriChannelService extends ServiceListenerBase{  
    /**
     * Shared by the handlers for both error and progress logging; several inner catch blocks log
     * through a class-based logger instead, with the same effect of recording the stack text.
     */
    private Logger logger = OriLog.getLogger("Channel Service");
	
	/**
	 * The service name passed to super is the name the bus knows this listener by; the second
	 * argument is its display label.
	 */
	public OriChannelService(){
		super("OriChannelService","沟通服务管理");
		//初始化沟通服务管理单例对象
		InitChannelService.createInitChannelService();
		// Both setup calls run in the constructor, so their work is finished before the bus can
		// dispatch any handler on this instance; the ChannelManager instance returned here is
		// discarded and later fetched again per call.
		ChannelManager.getInstance();
	}

	
	//获取所有通道的定义 ==== meta *
	public void getAllChannelDefine(JSONObject RetPackage,JSONObject Info){
	  	// Unlike most later handlers, a successful call here writes only "result" and no
	  	// returncode 1, so callers can only tell failure by the presence of returncode -3.
	  	try{
	  		RetPackage.put("result",ChannelManager.getInstance().getAllChannelDefine());
	  		
	  	}catch(Exception e){
	  		// Error pattern used by every handler: log first, then report returncode -3 with the
	  		// full stack text as returnmsg.
	  		logger.error(OriLog.logStack(e));
	  		// Writing into the reply can itself throw, so it sits in its own try; that second
	  		// failure is only logged, which keeps the handler from ever throwing to the bus.
	  		try {
				RetPackage.put("returncode",-3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(OriChannelService.this.getClass()).error(OriLog.logStack(e1));
			}
	  	}
	  }
	
	//按域名和通道类型获取通道定义 ==== meta *
	public void getChannelDefineByDomain(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		// Every handler reads its arguments from the nested "request" object; if it is missing
	  		// or not a JSONObject, the cast or later get fails and the generic -3 path answers.
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		String domain = (String)requestdata.get("domain");
	  		String type = (String)requestdata.get("type");
	  		// Both domain and type are passed on exactly as read, with no trimming or defaulting;
	  		// matching rules belong to ChannelManager.
	  		ChannelDef channel=ChannelManager.getInstance().getChannelDefineByDomain(domain, type);
	  		RetPackage.put("result",channel);
	  		
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
	  		try {
				RetPackage.put("returncode",-3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(OriChannelService.this.getClass()).error(OriLog.logStack(e1));
			}
	  	}
	  }
	
	
	//根据通道名称获取通道定义 ==== meta *
	public void getChannelDefineByName(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		String name = (String)requestdata.get("name");
	  		// The whole ChannelDef is returned as the result, so the caller receives the object
	  		// ChannelManager hands back.
	  		ChannelDef channel=ChannelManager.getInstance().getChannelDefineByName(name);
	  		RetPackage.put("result",channel);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
	  		try {
				RetPackage.put("returncode",-3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(OriChannelService.this.getClass()).error(OriLog.logStack(e1));
			}
	  	}
	  }
	
	
	
	//通道定义变更 ==== meta
	public void setChannelDefine(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		// The request must already carry a ChannelDef instance under "channel" (lower case,
	  		// unlike most keys in this service); any other type fails the cast.
	  		ChannelDef channel = (ChannelDef)requestdata.get("channel");
	  		String channelid=ChannelManager.getInstance().setChannelDefine(channel);
	  		// The result is the id string that setChannelDefine returns, not the definition
	  		// itself.
	  		RetPackage.put("result",channelid);
	  		
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
	  		try {
				RetPackage.put("returncode",-3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(OriChannelService.this.getClass()).error(OriLog.logStack(e1));
			}
	  	}
	  }
	
	//通道定义删除 ==== meta
	public void deleteChannelDefine(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		// "IDS" is one string handed over unsplit; how several ids are separated is decided by
	  		// deleteChannelDefine.
	  		String ids = (String)requestdata.get("IDS");
	  		ChannelManager.getInstance().deleteChannelDefine(ids);
	  		// TRUE is reported whenever deleteChannelDefine returns without throwing; there is no
	  		// count of removed rows.
	  		RetPackage.put("result",Boolean.TRUE);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
	  		try {
				RetPackage.put("returncode",-3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(OriChannelService.this.getClass()).error(OriLog.logStack(e1));
			}
	  	}
	  }
	
	
	//获取元数据描述MetaField ==== meta
	public void getMetaFieldDefs(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		// CATEGORY must already be a MetaFieldCategory value inside the request, not its name
	  		// as text, or the cast fails and -3 is returned.
	  		MetaFieldDef.MetaFieldCategory category=(MetaFieldDef.MetaFieldCategory)requestdata.get("CATEGORY");
	  		ChannelRepository repos=ChannelRepository.getInstance();
	  		List<MetaFieldDef> result=repos.getMetaFieldDefs(category);
	  		// Lists are wrapped in ChannelListAdapter before going into the reply; every
	  		// list-returning handler below does the same. From here on, success also sets
	  		// returncode 1.
	  		RetPackage.put("result", new ChannelListAdapter(result));
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	
	//消息查询（物化视图） ==== 沟通中心
	public void queryMessages(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		// userId is taken from the outer Info object, not from "request", and scopes the
	  		// BasicManager built below.
	  		String userId=(String)Info.get("userId");
	  		QueryGroup filter=(QueryGroup)requestdata.get("QUERY");
	  		// Paging defaults when keys are absent: page 1 and 100 rows; a request with only
	  		// PAGESIZE 20 queries page 1 of 20 rows.
	  		Integer pageNo=1;
	  		if(requestdata.has("PAGENO"))
	  			pageNo=(Integer)requestdata.get("PAGENO");
	  		Integer pageSize=100;
	  		if(requestdata.has("PAGESIZE"))
	  			pageSize=(Integer)requestdata.get("PAGESIZE");
	  		// ADDITION is optional; when absent, null goes to the query and null is echoed back in
	  		// the reply.
	  		RecordSetAddition addition=null;
	  		if(requestdata.has("ADDITION"))
	  			addition=(RecordSetAddition)requestdata.get("ADDITION");
	  		// A fresh BasicManager per call, bound to this user; it is not kept after the query
	  		// returns.
	  		BasicManager mnger=new BasicManager(userId);
	  		List<OriViewItem> result=mnger.queryMessages(filter, pageNo, pageSize,addition);
	  		mnger=null;
	  		RetPackage.put("result", new ChannelListAdapter(result));
	  		RetPackage.put("returncode", 1);
	  		// The same addition object that was given to the query is put into the reply, so
	  		// anything the query set on it reaches the caller.
	  		RetPackage.put("addition", addition);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//新增通道账号(预插入) ==== meta
	public void preAddChnlAccount(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		// The account object itself is returned as the result after preAddChnlAccount, so
	  		// whatever the manager set on it is what the caller sees.
	  		ChannelAccount chnlAccount=(ChannelAccount)requestdata.get("CHANNELACCOUNT");
	  		ChnlAccountManager.getInstance().preAddChnlAccount(chnlAccount);
	  		RetPackage.put("result", chnlAccount);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//新增通道账号 ==== meta
	public void addChnlAccount(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		ChannelAccount chnlAccount=(ChannelAccount)requestdata.get("CHANNELACCOUNT");
	  		// Returns the string that addChnlAccount produces, unlike the pre-insert handler
	  		// above, which returns the account object.
	  		String result=ChnlAccountManager.getInstance().addChnlAccount(chnlAccount);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//更新通道账号 ==== meta
	public void amendChnlAccount(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		ChannelAccount chnlAccount=(ChannelAccount)requestdata.get("CHANNELACCOUNT");
	  		// The Boolean from amendChnlAccount is passed through unchanged, so false still comes
	  		// with returncode 1.
	  		Boolean result=ChnlAccountManager.getInstance().amendChnlAccount(chnlAccount);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	
	//沟通通道账号更新 ==== meta
	public void updateChannelAccount(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		ChannelAccount account=(ChannelAccount)requestdata.get("CHANNELACCOUNT");
	  		// A different manager entry point from amendChnlAccount; the reply is TRUE whenever it
	  		// does not throw.
	  		ChnlAccountManager.getInstance().updateChannelAccount(account);
	  		RetPackage.put("result", Boolean.TRUE);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//删除通道账号 ==== meta
	public void delChnlAccount(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		ChannelAccount chnlAccount=(ChannelAccount)requestdata.get("CHANNELACCOUNT");
	  		// As with amend, false from the manager still yields returncode 1; callers must read
	  		// "result".
	  		Boolean result=ChnlAccountManager.getInstance().delChnlAccount(chnlAccount);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//查询通道账号 ==== meta/app
	public void queryChnlAccount(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		// QUERY arrives as a ChannelMapAdapter; only its inner HashMap is given to the
	  		// manager, so the filter keys are whatever the caller put in.
	  		ChannelMapAdapter query=(ChannelMapAdapter)requestdata.get("QUERY");
	  		HashMap<String,Object> map = query.getInnerMap();
	  		List result=ChnlAccountManager.getInstance().queryChnlAccount(map);
	  		RetPackage.put("result", new ChannelListAdapter(result));
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//(在数据源内）查询通道账号 ==== meta
	public void queryChnlAccountByDs(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		ChannelMapAdapter query=(ChannelMapAdapter)requestdata.get("QUERY");
	  		HashMap<String,Object> map = query.getInnerMap();
	  		// Differs from queryChnlAccount only by the INFO map, which selects the two-argument
	  		// queryChnlAccount overload.
	  		ChannelMapAdapter info=(ChannelMapAdapter)requestdata.get("INFO");
	  		HashMap<String,Object> infomap = info.getInnerMap();
	  		List result=ChnlAccountManager.getInstance().queryChnlAccount(map,infomap);
	  		RetPackage.put("result", new ChannelListAdapter(result));
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//消息入库处理 ==== data
	public void saveMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			ChannelMessage msg=(ChannelMessage)requestdata.get("MESSAGE");
			// The three counters and the notify flag are read as boxed values and passed through
			// unchecked; their meaning is defined by ChnlMessageManager.saveMessage.
			Boolean needNotifyPoll=(Boolean)requestdata.get("needNotifyPoll");
			Integer totalNum=(Integer)requestdata.get("totalNum");
			Integer currentNum=(Integer)requestdata.get("currentNum");
			String accountName=(String)requestdata.get("accountName");
	  		// The string result of saveMessage is returned as is.
	  		String result=ChnlMessageManager.getInstance().saveMessage(msg,needNotifyPoll,totalNum,currentNum,accountName);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//消息回退 ==== data
	public void backOutMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			ChannelMessage msg=(ChannelMessage)requestdata.get("MESSAGE");
			// ACTION is read before CHANNELACCOUNT but handed to backOutMessage first; keep this
			// argument order when changing the call.
			String action=(String)requestdata.get("ACTION");
			ChannelAccount chnlAccount=(ChannelAccount)requestdata.get("CHANNELACCOUNT");
	  		String result=ChnlMessageManager.getInstance().backOutMessage(action,msg,chnlAccount);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//沟通明细数据入插入会话沟通量统计表 ==== data
	public void addDataToStatis(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			ChannelMessage msg=(ChannelMessage)requestdata.get("MESSAGE");
	  		// Only the message is sent; the manager derives the statistics entry from it and
	  		// reports success as a Boolean.
	  		Boolean result=ChnlMessageManager.getInstance().addDataToStatis(msg);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	
	//请求解析邮件消息内容 ==== data
	public void parseMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			String msgid=(String)requestdata.get("MESSAGEID");
			// IGNOREIMG is a Boolean passed straight through to parseMessage, which returns the
			// parsed content as a string.
			Boolean ignoreImg=(Boolean)requestdata.get("IGNOREIMG");
	  		String result=ChnlMessageManager.getInstance().parseMessage(msgid, ignoreImg);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//更新消息内容 ==== data
	public void amendMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			String msgid=(String)requestdata.get("MESSAGEID");
			// OPERDATA carries the field changes as a map for the single message named by
			// MESSAGEID.
			ChannelMapAdapter kvs=(ChannelMapAdapter)requestdata.get("OPERDATA");
			HashMap<String,Object> map = kvs.getInnerMap();
	  		Boolean result=ChnlMessageManager.getInstance().amendMessage(msgid, map);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//全量更新消息内容 ==== data
	public void amendFullMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			ChannelMessage msg=(ChannelMessage)requestdata.get("MESSAGE");
	  		// Whole-message update through updateMessage; the reply is TRUE whenever that call
	  		// does not throw.
	  		ChnlMessageManager.getInstance().updateMessage(msg);
	  		RetPackage.put("result", Boolean.TRUE);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//更新消息内容联系人（空实现） ==== data
	public void amendMessageContach(JSONObject RetPackage,JSONObject Info){
	  }
	
	
	//恢复消息 ==== data *
	public void restoreMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			String msgid=(String)requestdata.get("MESSAGEID");
	  		// Message is addressed only by MESSAGEID; the Boolean from restoreMessage becomes the
	  		// result.
	  		Boolean result=ChnlMessageManager.getInstance().restoreMessage(msgid);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//删除消息 ==== data *
	public void delMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			String msgid=(String)requestdata.get("MESSAGEID");
	  		// Same addressing as restoreMessage; the manager's Boolean is returned with returncode
	  		// 1 even when false.
	  		Boolean result=ChnlMessageManager.getInstance().delMessage(msgid);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//根据联系人ID删除消息（空实现） ==== data
	public void delMessageByContactId(JSONObject RetPackage,JSONObject Info){
	  }
	
	//批量删除消息 ==== data  *
	public void delBatchMgs(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");		
			// This key is lower-case "filters", unlike the upper-case keys used elsewhere; the
			// whole filter map decides which messages the batch delete touches.
			ChannelMapAdapter filters=(ChannelMapAdapter)requestdata.get("filters");
			HashMap<String,Object> map = filters.getInnerMap();
	  		Boolean result=ChnlMessageManager.getInstance().delBatchMgs(map);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//查询消息内容 ==== data 
	public void queryMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			// QUERY holds the filter and INFO the extra query settings; both must be present as
			// ChannelMapAdapter or the call fails with -3.
			ChannelMapAdapter query=(ChannelMapAdapter)requestdata.get("QUERY");
			HashMap<String,Object> queryMap = query.getInnerMap();
			ChannelMapAdapter info=(ChannelMapAdapter)requestdata.get("INFO");
			HashMap<String,Object> infoMap = info.getInnerMap();
	  		List<ChannelMessage> result=ChnlMessageManager.getInstance().queryMessage(queryMap,infoMap);
	  		RetPackage.put("result", new ChannelListAdapter(result));
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//查询消息内容（Sql查询） ==== data
	public void queryMessageBySql(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		// The MSGQUERYSQL string goes unchanged to the one-argument queryMessage overload,
	  		// which selects messages by that condition text.
	  		String sqlcondition=(String)requestdata.get("MSGQUERYSQL");
	  		List<ChannelMessage> result=ChnlMessageManager.getInstance().queryMessage(sqlcondition);
	  		RetPackage.put("result", new ChannelListAdapter(result));
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//查询最新消息内容 ==== data
	public void queryNewestMessage(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			ChannelMapAdapter query=(ChannelMapAdapter)requestdata.get("QUERY");
			HashMap<String,Object> queryMap = query.getInnerMap();
	  		// A single ChannelMessage is returned rather than a list, so it is not wrapped in
	  		// ChannelListAdapter.
	  		ChannelMessage result=ChnlMessageManager.getInstance().queryNewestMessage(queryMap);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//查询消息未读数 ==== data
	public void queryMessageUnreadNum(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			ChannelMapAdapter query=(ChannelMapAdapter)requestdata.get("QUERY");
			HashMap<String,Object> queryMap = query.getInnerMap();
	  		// The count is an Integer placed directly in "result".
	  		Integer result=ChnlMessageManager.getInstance().queryMessageUnreadNum(queryMap);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//查询消息数量 ==== data
	 public void queryMessageNum(JSONObject RetPackage,JSONObject Info){
		  	try{
		  		JSONObject requestdata=(JSONObject)Info.get("request");
				ChannelMapAdapter query=(ChannelMapAdapter)requestdata.get("QUERY");
				HashMap<String,Object> queryMap = query.getInnerMap();
		  		// Same shape as the unread-count query but calls queryMessageNum for the total.
		  		Integer result=ChnlMessageManager.getInstance().queryMessageNum(queryMap);
		  		RetPackage.put("result", result);
		  		RetPackage.put("returncode", 1);
		  	}catch(Exception e){
		  		logger.error(OriLog.logStack(e));
	               try{
		               RetPackage.put("returncode", -3);
		               RetPackage.put("returnmsg", OriLog.logStack(e));}
	                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
		  	}
	  }
	 
	 //标记账号下未读邮件为已读 ==== data
	 public void updateMessageReadFlags(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			// Both values are read as strings, including "read", and passed to
			// updateMessageReadFlags for every message of that account.
			String accountID=(String)requestdata.get("accountID");
			String read=(String)requestdata.get("read");
	  		Boolean result=ChnlMessageManager.getInstance().updateMessageReadFlags(accountID,read);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//查询邮件副本（包含邮件内容/解析内容）
	public void queryMessageBarathrum(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			// The key is MSGID here, not MESSAGEID as in the other message handlers.
			String msgid=(String)requestdata.get("MSGID");
			// Looks up the stored copy of a message by its message id through
			// ChannelMessageBarathrumMger.
			ChannelMessageBarathrum result=ChannelMessageBarathrumMger.getInstance().queryChnlMsgBarathrumByMsgID(msgid);
			RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
		               RetPackage.put("returncode", -3);
		               RetPackage.put("returnmsg", OriLog.logStack(e));}
	          catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//初始化缓存数据（空实现） ==== meta
	public void initCache(JSONObject RetPackage,JSONObject Info){
	  }
	
	//添加监控事件处理监听器
	public void addMonitorListener(JSONObject response,JSONObject request){
		try{
            // These listener handlers name their parameters response and request, but the roles
            // match RetPackage and Info above.
            JSONObject requestdata=(JSONObject)request.get("request");
            MessageListener listner=(MessageListener)requestdata.get("LISTENER");
            ChnlEventManager eventManager = ChnlEventManager.getInstance();
            // The listener object travels inside the request and is registered with
            // ChnlEventManager; TRUE means only that the call did not throw.
            eventManager.addMonitorListener(listner);
            response.put("result",Boolean.TRUE);
            response.put("returncode", 1);
        }catch(Exception e){     
        	logger.error(OriLog.logStack(e));
                try{
                    response.put("returncode", -3);
                    response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
        }		
	}

	
	//清空监控事件处理监听器
	public void clearMonitorListener(JSONObject response,JSONObject request){
		try{
            ChnlEventManager eventManager = ChnlEventManager.getInstance();
            // Clears the ChnlEventManager listeners and reads nothing from the request.
            eventManager.clearMonitorListener();
            response.put("result",Boolean.TRUE);
            response.put("returncode", 1);
        }catch(Exception e){     
        	logger.error(OriLog.logStack(e));
                try{
                    response.put("returncode", -3);
                    response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
        }		
	}
		
	
	//添加监控事件处理监听器(轮询)---- data
	public void addPollMonitorListener(JSONObject response,JSONObject request){
		try{
            JSONObject requestdata=(JSONObject)request.get("request");
            PollRecvListener listner=(PollRecvListener)requestdata.get("LISTENER");
            ChnlPollRecvEventManager eventManager = ChnlPollRecvEventManager.getInstance();
            // Poll listeners go to ChnlPollRecvEventManager, a separate registry from the one used
            // by add, clear and remove above.
            eventManager.addMonitorListener(listner);
            response.put("result",Boolean.TRUE);
            response.put("returncode", 1);
        }catch(Exception e){     
        	logger.error(OriLog.logStack(e));
                try{
                    response.put("returncode", -3);
                    response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
        }		
	}


	//移除监控事件处理监听器---- data
	public void removeMonitorListener(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject requestdata=(JSONObject)request.get("request");
            MessageListener listner=(MessageListener)requestdata.get("LISTENER");
			ChnlEventManager eventManager = ChnlEventManager.getInstance();
            // Removal works on ChnlEventManager only, so it applies to listeners added through
            // addMonitorListener, not to those added through addPollMonitorListener.
            eventManager.removeMonitorListener(listner);
            response.put("result",Boolean.TRUE);
            response.put("returncode", 1);
	    }catch(Exception e){     
		logger.error(OriLog.logStack(e));
                try{
                    response.put("returncode", -3);
                    response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
             }		
    }
	
	
	//查询会话沟通量 ==== data
	public void queryCommSession(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			// Same QUERY plus INFO shape as queryMessage, but against the session statistics kept
			// by CommSessionStatisManager.
			ChannelMapAdapter query=(ChannelMapAdapter)requestdata.get("QUERY");
			HashMap<String,Object> queryMap = query.getInnerMap();
			ChannelMapAdapter info=(ChannelMapAdapter)requestdata.get("INFO");
			HashMap<String,Object> infoMap = info.getInnerMap();
	  		List<CommSessionStatis> result=CommSessionStatisManager.getInstance().queryCommSession(queryMap,infoMap);
	  		RetPackage.put("result", new ChannelListAdapter(result));
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	
	//更新会话沟通量 ==== data
	public void amendCommSessionStatis(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
			// CSSID selects one statistics row and OPERDATA holds the field changes to apply.
			String cssid=(String)requestdata.get("CSSID");
			ChannelMapAdapter kvs=(ChannelMapAdapter)requestdata.get("OPERDATA");
			HashMap<String,Object> map = kvs.getInnerMap();
	  		Boolean result=CommSessionStatisManager.getInstance().amendCommSession(cssid, map);
	  		RetPackage.put("result", result);
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
 
	

	//增加消息任务
	public void addChannelTask(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
			// The key CHANNELTASK holds a different type per task handler: a ChannelHandleTask
			// here and in amend, a task number string in delete and handled, a map in query, and a
			// TaskType in getNewTaskNo.
			ChannelHandleTask task=(ChannelHandleTask)data.get("CHANNELTASK");
			String rt = ChannelHandleTaskManager.getInstance().addChannelTask(task);
			response.put("result",rt);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	
	  }


	
	//增加批量消息任务  --- 池拉取
	@SuppressWarnings("unchecked")
	public void addBatchChannelPoolTask(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
			// The cast on getInnerList is unchecked, so elements are not verified as strings until
			// the manager uses them.
			List<String> accountIDs = ((ChannelListAdapter)data.get("ACCOUNTIDS")).getInnerList();
			// Returns the task number created for the pool-pull batch covering these accounts.
			String taskNo = ChannelHandleTaskManager.getInstance().addBatchChannelPoolTask(accountIDs);
			response.put("result",taskNo);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	
	  }
	
	
	//增加批量消息任务  --- 批量推
	@SuppressWarnings("unchecked")
	public void addBatchChannelSendTask(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		List<String> accountIDs = ((ChannelListAdapter)data.get("ACCOUNTIDS")).getInnerList();
			// Three lists are read; messageIDs is passed before accountIDs even though it is read
			// second, matching the signature of addBatchChannelSendTask.
			List<String> messageIDs = ((ChannelListAdapter)data.get("MESSAGEIDS")).getInnerList();
			List<ChannelType> types = ((ChannelListAdapter)data.get("CHANNELTYPES")).getInnerList();
			String taskNo = ChannelHandleTaskManager.getInstance().addBatchChannelSendTask(messageIDs,accountIDs,types);
			response.put("result",taskNo);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//删除消息任务
	public void delChannelTask(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
			String taskNo=(String)data.get("CHANNELTASK");
			// Deletes by task number; the manager's Boolean is the result.
			Boolean ret = ChannelHandleTaskManager.getInstance().delChannelTask(taskNo);
			response.put("result",ret);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	
	//消息任务变更
	public void amendChannelTask(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		ChannelHandleTask task=(ChannelHandleTask)data.get("CHANNELTASK");
			// amendChannelTask returns a string that is passed back as the result.
			String ret = ChannelHandleTaskManager.getInstance().amendChannelTask(task);
			response.put("result",ret);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	
	//拉取消息任务状态变更
	public void updateChnlTaskHandeled(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		String taskNo=(String)data.get("CHANNELTASK");
	  		// Marks the task with this number as handled; the Boolean from the manager is
	  		// returned.
	  		Boolean ret = ChannelHandleTaskManager.getInstance().updateChnlTaskHandeled(taskNo);
			response.put("result",ret);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//检查重入--检查是否有当前任务在执行
	public void checkChnlTaskRunning(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// TASKTYPE must be a TaskType value; the result is what checkChnlTaskRunning reports
	  		// for that task type.
	  		ChannelHandleTask.TaskType type = (ChannelHandleTask.TaskType)data.get("TASKTYPE");
	  		Boolean ret = ChannelHandleTaskManager.getInstance().checkChnlTaskRunning(type);
			response.put("result",ret);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//恢复邮件池拉取任务未执行的状态数据
	public void recoverChnlPoolTaskStatus(JSONObject response,JSONObject request){
	  	try{
	  		// Reads nothing from the request; recovery is delegated entirely to the manager.
	  		Boolean ret = ChannelHandleTaskManager.getInstance().recoverChnlPoolTaskStatus();
			response.put("result",ret);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//查询消息任务
	public void queryChannelTask(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// The inner map under CHANNELTASK is the filter for queryChannelTask.
	  		ChannelMapAdapter query=(ChannelMapAdapter)data.get("CHANNELTASK");
			HashMap<String,Object> map = query.getInnerMap();
			List<ChannelHandleTask> tasks = ChannelHandleTaskManager.getInstance().queryChannelTask(map);
			response.put("result",new ChannelListAdapter(tasks));
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//添加消息任务，先获取任务流水号
	public void getNewTaskNo(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// Here CHANNELTASK holds a TaskType, and the sequence id returned depends on that
	  		// type.
	  		ChannelHandleTask.TaskType tsakType=(ChannelHandleTask.TaskType)data.get("CHANNELTASK");
			String sequenceId = ChannelHandleTaskManager.getInstance().getSequenceId(tsakType);
			response.put("result",sequenceId);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//新增沟通应用端联络数据
	public void addChnlAppInfo(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// Adds a ChannelAppInfo and returns the id string from the manager.
	  		ChannelAppInfo appInfo= (ChannelAppInfo) data.get("CHNLAPPINFO");
			String id = ChannelAppInfoManager.getInstance().addChnlAppInfo(appInfo);
			response.put("result",id);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	
	//删除沟通应用端联络数据
	public void delChnlAppInfo(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// Deletion takes the id string under the same CHNLAPPINFO key that add and amend use
	  		// for the whole object.
	  		String id= (String) data.get("CHNLAPPINFO");
	  		Boolean b = ChannelAppInfoManager.getInstance().delChnlAppInfo(id);
			response.put("result",b);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	
	//更新沟通应用端联络数据
	public void amendChnlAppInfo(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// Returns the string from amendChnlAppInfo.
	  		ChannelAppInfo appInfo= (ChannelAppInfo) data.get("CHNLAPPINFO");
	  		String ret = ChannelAppInfoManager.getInstance().amendChnlAppInfo(appInfo);
			response.put("result",ret);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }


	//查询沟通应用端联络数据 ---app
	public void queryChnlAppInfo(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// The inner map is the filter; the variable named result holds the query map, not the
	  		// reply.
	  		ChannelMapAdapter map=(ChannelMapAdapter)data.get("CHNLAPPINFO");
			HashMap<String,Object> result = map.getInnerMap();
			List<ChannelAppInfo> appInfos = ChannelAppInfoManager.getInstance().queryChnlAppInfo(result);
			response.put("result",new ChannelListAdapter(appInfos));
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	
	//根据文件名读取数据库中原始数据
	public void getBinaryDataFromDB(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// getString already returns a String, so the extra cast changes nothing.
	  		String filename= (String) data.getString("FILENAME");
	  		String dbname = (String) data.getString("DBNAME");
	  		String targetfilename = data.getString("TARGETNAME");
			// Hands file name, database name and target name to DataAccessor and returns the file
			// path it produces.
			String filepath = DataAccessor.getInstance().getBinaryDataFromDB(filename,dbname,targetfilename);
			response.put("result",filepath);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }   
	
	//存放原始数据到数据库
	public void setBinaryDataToDB(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		String filename= (String) data.getString("FILENAME"); 
	  		String dbname = (String) data.getString("DBNAME");
	  		// The reply carries the new file name returned by setBinaryDataToDB, not the name that
	  		// was passed in.
	  		String newfilename = DataAccessor.getInstance().setBinaryDataToDB(filename,dbname);
			response.put("result",newfilename);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }   
	
	
	//根据文件名删除数据库原始信息 
	public void delBinaryDataFromDB(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		String filename= (String) data.getString("FILENAME"); 
	  		String dbname = (String) data.getString("DBNAME");
	  		// TRUE is reported whenever delBinaryDataFromDB returns without throwing.
	  		DataAccessor.getInstance().delBinaryDataFromDB(filename,dbname);
			response.put("result",Boolean.TRUE);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }  
	
	//新增沟通联系人
	public void addChannelContact(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// Contacts follow the same add, delete, amend and query shape as app info, under the
	  		// key CHNLCONTACT.
	  		ChannelContact contact= (ChannelContact) data.get("CHNLCONTACT");
			String id = ChannelContactManager.getInstance().addChannelContact(contact);
			response.put("result",id);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }

	//删除沟通联系人
	public void delChannelContact(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		String id= (String) data.get("CHNLCONTACT");
	  		// Delete takes the contact id string under CHNLCONTACT.
	  		Boolean b = ChannelContactManager.getInstance().delChannelContact(id);
			response.put("result",b);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//更新沟通联系人
	public void amendChannelContact(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		ChannelContact contact= (ChannelContact) data.get("CHNLCONTACT");
	  		// Returns the string from amendChannelContact.
	  		String ret = ChannelContactManager.getInstance().amendChannelContact(contact);
			response.put("result",ret);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	
	//查询沟通联系人
	public void queryChannelContact(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		ChannelMapAdapter map=(ChannelMapAdapter)data.get("CHNLCONTACT");
			HashMap<String,Object> result = map.getInnerMap();
			// The contact filter is the inner map of the CHNLCONTACT adapter.
			List<ChannelContact> contacts = ChannelContactManager.getInstance().queryChannelContact(result);
			response.put("result",new ChannelListAdapter(contacts));
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               response.put("returncode", -3);
	               response.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//查询沟通联系人（Sql查询） ==== data
	public void queryChnlContactBySql(JSONObject RetPackage,JSONObject Info){
	  	try{
	  		JSONObject requestdata=(JSONObject)Info.get("request");
	  		String sqlcondition=(String)requestdata.get("CONTACTQUERYSQL");
	  		// The CONTACTQUERYSQL string selects the one-argument queryChannelContact overload.
	  		List<ChannelContact> contacts = ChannelContactManager.getInstance().queryChannelContact(sqlcondition);
	  		RetPackage.put("result", new ChannelListAdapter(contacts));
	  		RetPackage.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
               try{
	               RetPackage.put("returncode", -3);
	               RetPackage.put("returnmsg", OriLog.logStack(e));}
                 catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	  }
	
	//IS平台消息发送 ==== data
	public void sendISMessage(JSONObject retPackage,JSONObject info){
		// Declared outside the try so the finally block can still see the attachment paths after
		// any early exit or exception.
		String filename = "";
		try{
			logger.info("sendISMessage start......");
			JSONObject requestdata = (JSONObject)info.get("request");
			// Outcomes are collected in this separate object and attached to retPackage at the
			// end; only an exception writes into retPackage directly.
			JSONObject result=new JSONObject();
			String otype=requestdata.getString("otype");
			// A missing or blank otype, or the value "delete", is rejected with -3; any other
			// value goes on to build and send.
			if(otype == null || otype.trim().isEmpty() || otype.equals("delete")) {
				result.put("returncode", -3);
				result.put("returnmsg", "发送沟通消息服务，参数异常！");
			}else{
				ChannelMessage msg = new ChannelMessage();
				// An empty appid gets a new ObjectId string; either way it becomes the message id
				// and is returned as the result on success.
				String appid = requestdata.optString("appid");//appid:消息ID
				if(appid.length() == 0)
					appid = new ObjectId().toStringMongod();
				msg.setMessageID(appid);
				// Every message field below comes from the nested "data" object, unlike
				// sendShareISMessage, which reads them from the request directly.
				JSONObject data = requestdata.optJSONObject("data");
				String destpersonname = data.optString("destpersonname");
				String dcontent = data.optString("dcontent");//内容
				filename = data.optString("filename");//本地附件路径，多个以;分隔
				String inhertitle = data.optString("inhertitle");
				String label = data.optString("label");
				String localtitle = data.optString("localtitle");
				String version = data.optString("version");
				String serialno = data.optString("serialno");
				// Subject assembly, in order: label prefix, inhertitle prefix, serial suffix,
				// version suffix. Example: label L, localtitle T, inhertitle A-B, serialno 3,
				// version 2 gives L_T, then B-L_T, then B-L_T_3, then B-L_T_3_V2.
				if(!label.isEmpty())
					localtitle = label+"_"+localtitle;
				if(!inhertitle.isEmpty())
				{
					// Keeps only the text after the first '-'; with no '-', indexOf gives -1, the
					// start becomes 0, and the whole inhertitle is kept.
					inhertitle = inhertitle.substring(inhertitle.indexOf("-")+1,inhertitle.length());
					localtitle =inhertitle+ "-"+localtitle;
				}
				// Serial "0" counts as no serial and adds no suffix.
				if(serialno.length() > 0 && !serialno.equals("0"))
				{
					localtitle = localtitle+"_"+serialno;
				}
				if(version.length() > 0)
				{
					localtitle += "_V"+version;
				}
				if(destpersonname == null || destpersonname.isEmpty()){
					result.put("returncode", -3);
					result.put("returnmsg", "发送沟通消息服务，参数异常！");
				}else{
					// split drops trailing empty parts, so "a;;b;" gives [a, , b] and ";;" gives
					// an empty list, which takes the -3 branch below.
					List<String>toAddrs = Arrays.asList(destpersonname.split(";"));//消息接收方地址
					if(toAddrs == null || toAddrs.isEmpty()){
						result.put("returncode", -3);
						result.put("returnmsg", "发送沟通消息服务，参数异常！");
					}else{
						// Blank entries are dropped, so [a, , b] becomes [a, b]; input of only
						// spaces such as " ; " passes the check above and leaves this list empty.
						List<String> toAddrsTar = new ArrayList<>();
						for(String addr : toAddrs){
							if(addr == null || addr.trim().isEmpty()) continue;
							toAddrsTar.add(addr);
						}
						msg.setToAddr(toAddrsTar);
						if(dcontent != null && dcontent.length() > 0)
						{
							// 消息内容转义
							dcontent = StringEscapeUtils.escapeHtml(dcontent);
							if (!EMailUtils.isHtml(dcontent))
								dcontent = EMailUtils.addHtml(dcontent);
							// These four patterns hold no regex metacharacters, so replaceAll
							// matches each character literally: em dash to '-', middle dot to '`',
							// full-width question mark to '?', and the small-circumflex mark to
							// '^'.
							dcontent = dcontent.replaceAll("—","-");
							dcontent = dcontent.replaceAll("·","`");
							dcontent = dcontent.replaceAll("？","?");
							dcontent = dcontent.replaceAll("︿","^");
							msg.setBody(dcontent);
						}else{
							// An empty or missing content still sets an empty body rather than
							// leaving the body unset.
							msg.setBody("");
						}
						msg.setSubject(localtitle);
						// Attachments are set only when filename is non-empty; paths that are only
						// blanks give an empty attachment list.
						if(filename.length() > 0)
						{
							List<String>filepaths = Arrays.asList(filename.split(";"));//附件集合
							// 构造附件对象
							List<Attachment> listAtts = new ArrayList<>();
							if(filepaths != null && !filepaths.isEmpty()){
								for(String filepath : filepaths){
									// split never yields null parts, so only the blank check is
									// needed; each remaining path becomes one Attachment holding
									// that path.
									if(filepath.trim().isEmpty()) continue;
									Attachment att = new Attachment();
									att.setFilePath(filepath);
									listAtts.add(att);
								}
							}
							msg.setAttachments(listAtts);
						}


						// This handler always sends with sync false; only sendShareISMessage reads
						// a SYNC flag.
						boolean sync =false;//是否同步
						logger.info("sendISMessage send start......");
						// notifyData is optional and is passed to sendMial as found, null
						// included.
						JSONObject notifyData = (JSONObject)data.opt("notifyData");
						boolean ret = ChnlPipePoolEx.getInstance().sendMial(msg,sync,notifyData);//发送消息
						logger.info("sendISMessage send result : " + ret);
						// A false send result becomes returncode -3 with its own message; the
						// message id is returned only on success.
						if(!ret){
							result.put("returncode", -3);
							result.put("returnmsg", "发送沟通消息服务，发送失败！");
						}else{
							result.put("returncode", 1);
							result.put("result", appid);
						}
					}
				}
			}
			// retPackage.append is also reached for the parameter-error branches, so those -3
			// results arrive the same way as success.
			retPackage.append(result);
		}catch(Exception e){
			// Exceptions bypass the result object and write returncode and stack text straight
			// into retPackage.
			try{
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));}
			catch(Exception e1){
				OriLog.getLogger(OriChannelService.this.getClass()).error(OriLog.logStack(e1));}
		}finally {
			// 发送后删除本地附件文件
			if(filename.length() > 0){
				// Runs after success, failure or exception alike; the whole filename value is used
				// as one path, and nothing is touched when it is empty.
				File f =new File(filename);
				if(f.exists())
					f.delete();
			}
		}
	}
	
	//IS发送平台分享邮件消息 ==== data
	public void sendShareISMessage(JSONObject retPackage,JSONObject info){
		// Kept outside the try to mirror sendISMessage; this handler has no finally block.
		String filename = "";
		try{
			logger.info("sendShareISMessage start......");
			JSONObject requestdata = (JSONObject)info.get("request");
			JSONObject result=new JSONObject();
			ChannelMessage msg = new ChannelMessage();
			// Fields are read from the request itself, with no otype check, no appid and no
			// subject assembly; localtitle is used as the subject unchanged.
			String destpersonname = requestdata.optString("destpersonname");
			String localtitle = requestdata.optString("localtitle");
			String dcontent = requestdata.optString("dcontent");//内容
			filename = requestdata.optString("filename");//本地附件路径，多个以;分隔
			if(destpersonname == null || destpersonname.isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "发送沟通消息服务，参数异常！");
			}else{
				// Same recipient parsing as sendISMessage: ";;" gives an empty list and -3, and
				// blank entries are dropped.
				List<String>toAddrs = Arrays.asList(destpersonname.split(";"));//消息接收方地址
				if(toAddrs == null || toAddrs.isEmpty()){
					result.put("returncode", -3);
					result.put("returnmsg", "发送沟通消息服务，参数异常！");
				}else{
					List<String> toAddrsTar = new ArrayList<>();
					for(String addr : toAddrs){
						if(addr == null || addr.trim().isEmpty()) continue;
						toAddrsTar.add(addr);
					}
					msg.setToAddr(toAddrsTar);
					if(dcontent != null && dcontent.length() > 0)
					{
						// 消息内容转义
						dcontent = StringEscapeUtils.escapeHtml(dcontent);
						if (!EMailUtils.isHtml(dcontent))
							dcontent = EMailUtils.addHtml(dcontent);
						dcontent = dcontent.replaceAll("—","-");
						dcontent = dcontent.replaceAll("·","`");
						dcontent = dcontent.replaceAll("？","?");
						dcontent = dcontent.replaceAll("︿","^");
						msg.setBody(dcontent);
					}else{
						msg.setBody("");
					}

					msg.setSubject(localtitle);
					if(filename.length() > 0)
					{
						List<String>filepaths = Arrays.asList(filename.split(";"));//附件集合
						// 构造附件对象
						List<Attachment> listAtts = new ArrayList<>();
						if(filepaths != null && !filepaths.isEmpty()){
							for(String filepath : filepaths){
								if(filepath.trim().isEmpty()) continue;
								Attachment att = new Attachment();
								att.setFilePath(filepath);
								listAtts.add(att);
							}
						}
						msg.setAttachments(listAtts);
					}


					boolean sync =false;//是否同步
					// SYNC is optional; when absent or null the send stays asynchronous (false).
					if(!requestdata.isNull("SYNC"))
						sync = requestdata.getBoolean("SYNC");
					logger.info("sendShareISMessage send start......");
					JSONObject notifyData = (JSONObject)requestdata.opt("notifyData");
					// The message id is left unset here before sending, unlike sendISMessage,
					// which always assigns one.
					boolean ret = ChnlPipePoolEx.getInstance().sendMial(msg,sync,notifyData);//发送消息
					logger.info("sendShareISMessage send result : " + ret);
					// A false send result still yields returncode 1 with result false, so callers
					// must read "result" to tell whether sending succeeded.
					result.put("returncode", 1);
					result.put("result", ret);
				}
			}
			// As in sendISMessage, the parameter-error results also reach the caller through
			// append.
			retPackage.append(result);
		}catch(Exception e){
			try{
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));}
			catch(Exception e1){
				OriLog.getLogger(OriChannelService.this.getClass()).error(OriLog.logStack(e1));}
		}
	}
	
	
	/**
	 * 执行升级任务
	 */
	public void executeUpdate(JSONObject response,JSONObject request){
	  	try{
	  		JSONObject data=(JSONObject)request.get("request");
	  		// optString is used for the version key, and the cast on it changes nothing; the value
	  		// goes unchanged to ChannelUpExeMain.
	  		String vesion_no= (String)data.optString("DORDENIA_VESION_NO");
	  		ChannelUpExeMain.getInstance().executeUpdate(vesion_no);
	  		// TRUE means only that executeUpdate returned without throwing.
	  		response.put("result",Boolean.TRUE);
			response.put("returncode", 1);
	  	}catch(Exception e){
	  		logger.error(OriLog.logStack(e));
	  		try{
	  			response.put("returncode", -3);
	  			response.put("returnmsg", OriLog.logStack(e));}
	  		catch(Exception e1){logger.error(OriLog.logStack(e1));}
	  	}
	}

}
