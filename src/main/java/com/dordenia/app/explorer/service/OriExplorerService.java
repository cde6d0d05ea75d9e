/*
 * Receives bus requests for an information-library explorer and answers each one by filling the
 * caller's RetPackage. Every public handler reads parameters from the "request" object inside Info
 * and passes them to one of several singleton managers: time periods, snippets and annotations,
 * users and dictionaries, templates and parameters, backup and tasks, listeners, thumbnails, or
 * data repair. The handler then turns a null, false or non-zero manager result into returncode -3
 * with a message. ExplorerRuleEngine validates and post-processes the snippet create, update and
 * delete flows and perc nodes, and these steps must run in a fixed order around the manager call.
 * Thumbnail lookups check ThumbImageCache first and build a quoted SQL "in" condition for the ids
 * that miss.
 */
package com.dordenia.app.explorer.service;

import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.business.ExplorerMaintainManager;
import com.dordenia.app.explorer.business.ExplorerParamManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerSysManager;
import com.dordenia.app.explorer.business.ExplorerThumbImageManager;
import com.dordenia.app.explorer.business.ExplorerTpManager;
import com.dordenia.app.explorer.business.WrongDataHandler;
import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each handler has the signature (RetPackage, Info) and returns nothing, so all output, success or
 * error, is written into RetPackage.
 */
public class OriExplorerService extends ServiceListenerBase
{
	/**
	 * Takes no arguments, so every instance registers under the same fixed service id and display
	 * label.
	 */
	public OriExplorerService()
	{
		// The first argument is the service id and the second is a Chinese display label; both are
		// passed unchanged to ServiceListenerBase.
		super("OriExplorerService", "信息库应用服务");
	}

	// 获取所有时间阶段
	public void getAllTimeperiods(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			// Every handler follows the same shape: take the request, build a result whose
			// returncode starts at 1, call a manager, downgrade to -3 on failure, then append the
			// result.
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// A null list is the manager's failure signal; an empty list counts as success and
				// is returned unchanged as the result.
				List<TimePeriod> tpList = ExplorerTpManager.getInstance().getAllTimeperiods();
				if(tpList == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "获取所有时间阶段失败！");
				}
				else
				{
					result.put("result", tpList);
				}
			}
			
			ruleEngine = null;
			
			// On success the result object is appended to RetPackage, while the catch below writes
			// returncode and returnmsg directly onto RetPackage with put.
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				// Any exception above, including a failed cast of a request field, is reported on
				// RetPackage with the logged stack text. If writing that report fails as well, the
				// error is only logged.
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 修改时间阶段
	public void updateTimeperiod(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The value is cast straight to TimePeriod, so the request must already hold a
			// TimePeriod object rather than a plain JSON map. Any other type throws
			// ClassCastException, which the catch turns into returncode -3.
			TimePeriod timeperiod = (TimePeriod) requestdata.opt("timeperiod");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// A false return from the manager is the only failure signal; on success the
				// Boolean true itself becomes the result.
				boolean ret = ExplorerTpManager.getInstance().updateTimeperiod(timeperiod);
				
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "时间阶段更新失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}

			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 结束时间阶段
	public void closeTimeperiod(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Like updateTimeperiod, the request must carry a TimePeriod instance under
			// "timeperiod"; the cast fails for anything else.
			TimePeriod timeperiod = (TimePeriod) requestdata.opt("timeperiod");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// Closing uses the same boolean contract as updating: false gives returncode -3,
				// and true is echoed back as the result.
				boolean ret = ExplorerTpManager.getInstance().closeTimeperiod(timeperiod);
				
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "时间阶段结束失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 切换时间阶段
	public void timeperiodSwitch(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Selects the time period by its name string, not by an id or a TimePeriod object.
			String name = requestdata.optString("name");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// A switch that the manager rejects or cannot do comes back as false and is
				// reported with the switch-failure message.
				boolean ret = ExplorerTpManager.getInstance().timeperiodSwitch(name);
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "时间阶段切换失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 获取感知顶点
	public void getPercNode(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String percname = requestdata.optString("percname");
			// Missing flags and numbers fall back to the defaults of the JSON library's opt
			// methods, so a request without them still reaches the manager.
			boolean hasISList = requestdata.optBoolean("hasISList");
			int pageNumber = requestdata.optInt("pageNumber");
			int nPerPage = requestdata.optInt("nPerPage");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			// pageNumber and nPerPage are forwarded unchanged; hasISList decides whether the node
			// is loaded with its snippet list, and the manager interprets the paging.
			Percnode percnode = ExplorerPipsManager.getInstance().getPercNode(tpid, percname, hasISList, pageNumber, nPerPage);
			
			if (percnode == null)
			{
				result.put("returncode", -3);
				result.put("returnmsg", "默认感知顶点路径获取失败！");
			}
			else
			{
				//对取得的顶点进行后处理
				ExplorerRuleEngine engine = new ExplorerRuleEngine();
				// handlePercnode changes the node in place, and only then is it put into the
				// result, so the caller receives the post-processed node.
				engine.handlePercnode(percnode);
				engine = null;
				result.put("result", percnode);
			}
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 获取默认感知顶点路径
	public void getDefaultPercPath(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			// Takes no parameters from the request; only a null path is treated as failure.
			String path = ExplorerPipsManager.getInstance().getDefaultPercPath();
			if(path == null)
			{
				result.put("returncode", -3);
				result.put("returnmsg", "默认感知顶点路径获取失败！");
			}
			else
			{
				result.put("result", path);
			}
			
			RetPackage.append(result);
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息片段初始化
	public void initInfoSnippet(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// percname is cast to String from opt, so a non-string value throws and ends up in the
			// catch path.
			String percname = (String) requestdata.opt("percname");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			// Unlike most handlers here, the check result comes from the rule engine. Any code
			// other than 1 returns the engine's message and skips the manager call entirely.
			int checkCode = ruleEngine.checkInitInfoSnippet(percname);
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// The initialised snippet is returned to the caller and is not saved here; saving
				// goes through createInfoSnippet.
				InfoSnippet is = ExplorerPipsManager.getInstance().initInfoSnippet(percname);
				if(is == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段初始化失败！");
				}
				else
				{
					result.put("result", is);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息片段保存
	public void createInfoSnippet(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The request must hold an InfoSnippet instance under "infosnippet"; the rule engine
			// validates that same object next.
			InfoSnippet is = (InfoSnippet) requestdata.opt("infosnippet");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			// Validation runs before any change, so a rejected snippet is neither modified nor
			// saved.
			int checkCode = ruleEngine.checkCreateInfoSnippet(is);
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				//完整性检查通过之后，保存之前，对于要保存的信息片段加上相对应的信息片段规则内容
				ruleEngine.handleVorSBeforeCreateInfoSnippet(is);
				
				// The manager returns the new snippet id, or null when creation fails. The
				// before-create hook has already changed the snippet object by this point.
				String isid = ExplorerPipsManager.getInstance().createInfoSnippet(is);
				if(isid == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段创建失败！");
				}
				else
				{
					// The after-save hook needs the id the store assigned, so it can only run
					// after a successful create and is skipped when isid is null.
					ruleEngine.handleVorSAfterSaveInfoSnippet(isid, is);
					result.put("result", isid);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息片段更新
	public void updateInfoSnippet(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet is = (InfoSnippet) requestdata.opt("infosnippet");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			// Update has its own check method, separate from the one create uses.
			int checkCode = ruleEngine.checkUpdateInfoSnippet(is);
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				//完整性检查通过之后，保存之前，对于要保存的信息片段加上相对应的信息片段规则内容
				ruleEngine.handleVorSBeforeUpdateInfoSnippet(is);
				
				//记录更新前信息片段实体对象，处理新知识时候需要
				InfoSnippet beforeUpdateIs = ExplorerPipsManager.getInstance().getInfoSnippet(is.getId(), "", false);
				
				// The previous version must be fetched before this call, because after it the
				// store holds the new content. It is read with an empty tpid and with fetchfile
				// false.
				String isid = ExplorerPipsManager.getInstance().updateInfoSnippet(is);
				
				if (isid == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段更新失败！");
				}
				else
				{
					ruleEngine.handleVorSAfterSaveInfoSnippet(isid, is);
					// Compares the local title before and after the update. If the title changed,
					// for example from "A" to "B", the old snippet is also run through the delete
					// hook, so "B" gets the after-save handling and "A" the after-delete handling.
					// If the title is unchanged, only after-save runs.
					if(!InfoSnippetHelper.getLocalTitleByInfo(beforeUpdateIs).equals(InfoSnippetHelper.getLocalTitleByInfo(is)))
					{
						ruleEngine.handleVorSAfterDeleteInfoSnippet(beforeUpdateIs);
					}
					
					result.put("result", isid);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息片段删除
	
	public void deleteInfoSnippet(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			boolean isTrueDel = requestdata.optBoolean("isTrueDel");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// The isTrueDel flag is passed to both the check and the delete, so validation can
			// treat a permanent delete differently from a soft one.
			int checkCode = ruleEngine.checkDeleteInfoSnippet(isid, isTrueDel);
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				//记录删除的信息片段实体对象
				InfoSnippet delIs = ExplorerPipsManager.getInstance().getInfoSnippet(isid, "", false);
				
				// The entity was captured just before this call so that the delete hook still gets
				// the full snippet after the record is removed or marked.
				boolean ret = ExplorerPipsManager.getInstance().deleteInfoSnippet(isid, isTrueDel);
				
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段删除失败！");
				}
				else
				{
					//删除完毕后，进行相关的知识变化处理
					ruleEngine.handleVorSAfterDeleteInfoSnippet(delIs);
					// The rule-engine hook runs only when the delete succeeded; a failed delete
					// leaves the derived knowledge untouched.
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 获取信息片段实体数据
	
	public void getInfoSnippet(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			String tpid = requestdata.optString("tpid");
			// fetchfile decides whether the manager also loads the snippet's file content; tpid
			// selects the time period to read from.
			boolean fetchfile = requestdata.optBoolean("fetchfile");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				InfoSnippet info = ExplorerPipsManager.getInstance().getInfoSnippet(isid, tpid, fetchfile);
				
				// A snippet that is not found and a failed fetch both give null here, and both are
				// reported with the same message.
				if(info == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段实体获取失败！");
				}
				else
				{
					result.put("result", info);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息片段非结构化数据加载
	public void loadUnstruData(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The content is cast to byte[], so the request must carry raw bytes under "dcontent".
			// The local named fetchfile actually holds the "filename" value.
			byte[] dcontent = (byte[]) requestdata.opt("dcontent");
			String tpid = requestdata.optString("tpid");
			String fetchfile = requestdata.optString("filename");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				boolean ret = ExplorerPipsManager.getInstance().loadUnstruData(dcontent, fetchfile, tpid);
				
				// The manager takes its arguments as content, filename, tpid, which is not the
				// order the fields are read in above.
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段非结构化数据加载失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 浏览信息片段列表
	public void lookInfoSnippets(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			// fieldlists and condition are forwarded as raw strings, so their syntax is whatever
			// the manager's query expects.
			String fieldlists = requestdata.optString("fieldlists");
			String condition = requestdata.optString("condition");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				List<InfoSnippet> infoList = ExplorerPipsManager.getInstance().lookInfosnippets(fieldlists, condition, tpid);
				
				// Only null is a failure; a query that matches nothing should come back as an
				// empty list with returncode 1.
				if(infoList == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段查询失败！");
				}
				else
				{
					result.put("result", infoList);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 分页浏览信息片段列表
	public void lookISLists(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String condition = requestdata.optString("condition");
			// The optInt values are boxed into Integer only to match the manager's signature.
			Integer page = requestdata.optInt("pageNumber");
			Integer nPerpage = requestdata.optInt("nPerPage");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				List<IsView> isList = ExplorerPipsManager.getInstance().lookISLists(condition, tpid, page, nPerpage);
				
				// The page comes back as IsView rows, not full InfoSnippet entities as in
				// lookInfoSnippets.
				if(isList == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段列表查询失败！");
				}
				else
				{
					result.put("result", isList);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息片段数据模板获取
	public void getInfoSnippetFormat(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");// 所属时间阶段
			String name = requestdata.optString("name");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				Istemplate istpl = ExplorerPipsManager.getInstance().getInfoSnippetFormat(tpid, name);
				
				// The template is looked up by time period id and template name; a null result
				// means no usable template for that pair.
				if(istpl == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板获取失败！");
				}
				else
				{
					result.put("result", istpl);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 还原信息片段
	public void restoreInfoSnippet(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				boolean ret = ExplorerPipsManager.getInstance().restoreInfoSnippet(isid);
				
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段还原失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 查询全局标注列表
	public void lookGlobalAnnotations(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String val = requestdata.optString("val");// 查询名称，值
			String condition = requestdata.optString("condition");
			String tpid = requestdata.optString("tpid");
			// val is the text searched for; condition, tpid and the two paging numbers narrow the
			// annotation list.
			Integer page = requestdata.optInt("pageNumber");
			Integer nPerpage = requestdata.optInt("nPerPage");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				List<GlobalAnnotation> list = ExplorerPipsManager.getInstance().lookGlobalAnnotations(val, condition, tpid, page, nPerpage);
				
				// An empty annotation list is still success; only null becomes returncode -3.
				if(list == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "全局标注列表查询失败！");
				}
				else
				{
					result.put("result", list);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 标注联想获取
	public void fetchAssociateWords(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String val = requestdata.optString("val");// 查询名称，值
			String name = requestdata.optString("name");
			String tpid = requestdata.optString("tpid");
			Integer page = requestdata.optInt("pageNumber");
			Integer nPerpage = requestdata.optInt("nPerPage");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				List<AssociationWord> list = ExplorerPipsManager.getInstance().fetchAssociateWords(val, name, tpid, page, nPerpage);
				
				// The failure text matches the one used for global annotation lookup.
				if(list == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "全局标注列表查询失败！");
				}
				else
				{
					result.put("result", list);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 查询信息片段列表
	public void searchInfoSnippets(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			String keyword = requestdata.optString("keyword");
			String type = requestdata.optString("type");
			String annopattern = requestdata.optString("annopattern");
			String usepattern = requestdata.optString("usepattern");
			Integer page = requestdata.optInt("pageNumber");
			Integer nPerpage = requestdata.optInt("nPerPage");
			// tpid is read last and also passed last; the seven filters reach the manager as
			// keyword, type, annopattern, usepattern, page, nPerpage, tpid.
			String tpid = requestdata.optString("tpid");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				List<IsView> list = ExplorerPipsManager.getInstance().searchInfoSnippets(keyword, type, annopattern, usepattern, page, nPerpage, tpid);
				
				// A null list means the search failed; a search with no hits should return an
				// empty list and keep returncode 1.
				if(list == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段检索失败！");
				}
				else
				{
					result.put("result", list);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 用户登录
	public void userLogin(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String lname = requestdata.optString("lname");
			// The login name and password are passed to the manager as read, with no checks made
			// in this handler.
			String pwd = requestdata.optString("pwd");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				String uid = ExplorerSysManager.getInstance().userLogin(lname, pwd);
				
				// Login success is shown by a non-null user id, which is returned as the result.
				if(uid == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "用户登录失败！");
				}
				else
				{
					result.put("result", uid);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 用户退出
	public void userLogout(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String lname = requestdata.optString("lname");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				int ret = ExplorerSysManager.getInstance().userLogout(lname);
				
				// Unlike the other handlers, success here is a return value of exactly 0. Any
				// other value gives -3 and omits the result, and on success the 0 itself is
				// returned.
				if(ret != 0)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "用户登出失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 用户注册
	public void userRegister(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			String lname = requestdata.optString("lname");
			String uname = requestdata.optString("uname");
			String pwd = requestdata.optString("pwd");
			String roleid = requestdata.optString("roleid");
			// All five registration fields are read as strings, including roleid and istpl, and
			// are forwarded in this order.
			String istpl = requestdata.optString("istpl");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				String uid = ExplorerSysManager.getInstance().userRegister(lname, uname, pwd, roleid, istpl);
				
				// The new user's id is the result; null means registration failed.
				if(uid == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "用户注册失败！");
				}
				else
				{
					result.put("result", uid);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 用户信息更新
	public void updateUserInfo(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			// The request must hold a PipsUser instance under the key "PipsUser", matching the
			// class name including its case.
			PipsUser user = (PipsUser) requestdata.opt("PipsUser");
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				String uid = ExplorerSysManager.getInstance().updateUserInfo(user);
				
				if(uid == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "用户信息更新失败！");
				}
				else
				{
					result.put("result", uid);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 用户信息查询
	public void lookUserInfos(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			String lname = requestdata.optString("lname");
			// status is an int filter passed with the login name; the manager returns a single
			// user, not a list.
			Integer status = requestdata.optInt("status");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				PipsUser user = ExplorerSysManager.getInstance().lookUserInfos(lname, status);
				
				// A null user is reported as "user does not exist", even though the manager may
				// also return null on other failures.
				if(user == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "用户不存在！");
				}
				else
				{
					result.put("result", user);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 查看PIPS模板信息
	public void lookPIPSTemplates(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			String name = requestdata.optString("name");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				List<PipsTemplate> tpls = ExplorerParamManager.getInstance().lookPIPSTemplates(name);
				
				// Unlike the other list handlers, an empty template list is also treated as
				// failure and reported as a missing template.
				if(tpls == null || tpls.isEmpty())
				{
					result.put("returncode", -3);
					result.put("returnmsg", "模板不存在！");
				}
				else
				{
					result.put("result", tpls);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// PIPS模板加载
	public void loadPIPSTemplate(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			String name = requestdata.optString("name");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				boolean ret = ExplorerParamManager.getInstance().loadPIPSTemplate(name);
				
				// Loading is addressed by template name and gives only a boolean outcome.
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "模板加载失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 查看PIPS参数配置
	public void lookPIPSStructureParam(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			String tpid = requestdata.optString("tpid");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				List<PercstrucParam> list = ExplorerParamManager.getInstance().lookPIPSStructureParam(tpid);
				
				// Parameter entries for the given time period; null means the lookup failed.
				if(list == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息库参数配置获取失败！");
				}
				else
				{
					result.put("result", list);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 更新PIPS参数配置
	public void updatePIPSStructureParam(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			// "params" must be a JSON object. Its map is extracted before the result object is
			// built, so a bad value goes straight to the catch path.
			JSONObject opt = (JSONObject) requestdata.opt("params");
			HashMap<String, Object> params = opt.getMap();
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				boolean ret = ExplorerParamManager.getInstance().updatePIPSStructureParam(params);
				
				// The whole map goes to the manager in one call, which reports a single boolean
				// for the update.
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "模板更新失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息库备份
	public void pipsBackup(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			requestdata.optString("tpids");
			
			// Only the filename reaches the manager; the backup is identified by the returned
			// string.
			String filename = requestdata.optString("filename");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				String taskid = ExplorerMaintainManager.getInstance().pipsBackup(filename);
				
				// The manager returns a task id string, and getSystemTasks takes a task id of the
				// same kind; null means the backup could not be started.
				if(taskid == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息库备份失败！");
				}
				else
				{
					result.put("result", taskid);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息库还原
	public void pipsRecover(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			requestdata.optString("tpids");
			
			// Recovery takes the same filename field that backup uses.
			String filename = requestdata.optString("filename");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				String taskid = ExplorerMaintainManager.getInstance().pipsRecover(filename);
				
				// As with backup, a task id is the result and null is the failure signal.
				if(taskid == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息库还原失败！");
				}
				else
				{
					result.put("result", taskid);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 获取系统任务执行情况
	public void getSystemTasks(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			String taskid = requestdata.optString("taskid");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				TaskData task = ExplorerMaintainManager.getInstance().getSystemTasks(taskid);
				
				// The result is one TaskData for the given id; null covers both an unknown id and
				// a failed lookup.
				if(task == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "系统任务获取失败！");
				}
				else
				{
					result.put("result", task);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 添加信息库应用监听器
	public void addExplorerListener(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			// The request must hold an ExplorerListener instance itself, so this handler only
			// works for callers that put live objects into the request.
			ExplorerListener listener = (ExplorerListener) requestdata.opt("ExplorerListener");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				boolean ret = ExplorerListenerManager.getInstance().addExplorerListener(listener);
				
				// The manager's false covers any rejection of the add.
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用监听器添加失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 删除信息库应用监听器
	public void removeExplorerListener(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			// The listener to remove is passed the same way as for adding; how it is matched is
			// decided by ExplorerListenerManager.
			ExplorerListener listener = (ExplorerListener) requestdata.opt("ExplorerListener");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				boolean ret = ExplorerListenerManager.getInstance().removeExplorerListener(listener);
				
				// false from the manager gives the remove-failure message; true is echoed back.
				if(!ret)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用监听器删除失败！");
				}
				else
				{
					result.put("result", ret);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 查看系统数据字典
	public void lookDatadicts(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			String name = requestdata.optString("name");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				// 调用相应Manager的接口完成业务操作
				
				Datadict dict = ExplorerSysManager.getInstance().lookDatadicts(name);
				
				// The dictionary is selected by name; null gives the "system data field" failure
				// message.
				if(dict == null)
				{
					result.put("returncode", -3);
					result.put("returnmsg", "系统数据字段获取失败！");
				}
				else
				{
					result.put("result", dict);
				}
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 信息片段缩略图查询
	public void queryThumbImage(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			// Uses getJSONObject instead of get plus a cast, unlike the other handlers.
			JSONObject requestdata = Info.getJSONObject("request");
			String isid = requestdata.optString("isid"); // 信息片段id
			// An empty condition means nothing needs to be queried, either because no ids were
			// given or because every id was found in the cache.
			String condition = "";
			StringBuilder queryIsid = new StringBuilder();
			List<ThumbImage> cacheList = new ArrayList<>();

			// 查询缓存，返回有的
			if (isid != null && !isid.isEmpty())
			{
				// Ids come as one comma-separated string. For "a,b,c" with only "a" cached, "a"
				// goes straight into cacheList and "b" and "c" are collected for the query.
				String[] isids = isid.split(",");
				for (int i = 0; i < isids.length; i++)
				{
					Object objFromCache = ThumbImageCache.getObjFromCache(isids[i]);
					if (null != objFromCache)
						cacheList.add((ThumbImage) objFromCache);
					else
					{
						// 缓存中没有的id以逗号分隔拼接
						if (queryIsid.length() > 0)
						{
							// A comma is added before every id except the first, so no separator
							// is left at either end.
							queryIsid.append(",");
						}
						// Each missed id is quoted as an SQL string literal before it goes into
						// the condition text.
						queryIsid.append(quoteLiteral(isids[i]));
					}
				}
				// For the example above this gives the condition isid in ('b','c').
				if (!queryIsid.toString().isEmpty())
					condition = "isid in (" + queryIsid.toString() + ")";
			}

			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功

			// 调用相应Manager的接口完成业务操作
			JSONObject images = condition.isEmpty() ? result : ExplorerThumbImageManager.getInstance().queryThumbImage(condition);
			// When no query was needed, the local result object is used in place of a manager
			// response. Because nothing has been put under "result" yet, queryResult is null and
			// only cached images are returned.
			Object queryResult = images.opt("result");

			if (queryResult != null)
			{
				// The manager's "result" is expected to be a JSONArray of ThumbImage entries; any
				// other type throws ClassCastException, which the JSONException handler below does
				// not catch.
				JSONArray array = (JSONArray) queryResult;
				List<ThumbImage> queryImage = array.getList();
				// Every image fetched from the store is cached under its isid, so a later request
				// for the same id is answered without a query.
				for (int i = 0; i < queryImage.size(); i++)
				{
					//缓存起来
					ThumbImageCache.putObjToCache(queryImage.get(i).getIsid(), queryImage.get(i));
				}

				// Cached hits come first in the merged list and queried images after them, so the
				// output does not follow the order of the requested ids.
				cacheList.addAll(queryImage);
			}
			
			// Replaces the manager's raw array with the merged list while keeping the other fields
			// of its response, such as returncode.
			images.put("result", cacheList);
			RetPackage.append(images);
		}
		catch(JSONException ex)
		{
			// Only JSONException is handled here, and it is logged through java.util.logging;
			// nothing is written to RetPackage in this case.
			Logger.getLogger(OriExplorerService.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	// 将字符串转为SQL字符串字面量
	private static String quoteLiteral(String value)
	{
		// Backslashes are doubled and single quotes are doubled, then the text is wrapped in
		// single quotes. For example a'b becomes 'a''b' and x\y becomes 'x\\y'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	// 保存用户标签
	public void saveUserLabel(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			// The whole request object goes to the manager, which reads the label fields itself;
			// no rule-engine check runs for labels.
			String retid = ExplorerPipsManager.getInstance().saveUserLabel(requestdata);
			if (retid == null)
			{
				result.put("returncode", -3);
				result.put("returnmsg", "用户标签保存失败！");
			}
			else
			{
				result.put("result", retid);
			}
			
			RetPackage.append(result);
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 删除用户标签
	public void deleteUserLabel(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			// Mirrors saveUserLabel: the full request is forwarded, and a null id means the delete
			// failed.
			String retid = ExplorerPipsManager.getInstance().deleteUserLabel(requestdata);
			if (retid == null)
			{
				result.put("returncode", -3);
				result.put("returnmsg", "用户标签删除失败！");
			}
			else
			{
				result.put("result", retid);
			}
			
			RetPackage.append(result);
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 创建感知路径使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void createPathUsageRecord(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The request must carry a PathUsageRecord instance under "record".
			PathUsageRecord record = (PathUsageRecord) requestdata.opt("record");
			// The manager builds the complete response, including its own returncode, and it is
			// appended without any further checks.
			JSONObject result = ExplorerPipsManager.getInstance().createPathUsageRecord(record);
			
			RetPackage.append(result);
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 更新感知路径使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void updatePathUsageRecord(JSONObject RetPackage, JSONObject Info)
	{
		// Update goes through the create path, so it reads the same "record" key and returns the
		// same response shape.
		createPathUsageRecord(RetPackage, Info);
	}
	
	/**
	 * 删除感知路径使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void deletePathUsageRecord(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition = requestdata.optString("condition");
			JSONObject result = ExplorerPipsManager.getInstance().deletePathUsageRecord(condition);
			// The manager's "result" flag decides success; false, or a missing flag read through
			// optBoolean, adds -3 and a message onto the manager's own object.
			boolean flag = result.optBoolean("result");
			if (!flag)
			{
				result.put("returncode", -3);
				result.put("returnmsg", "删除感知路径使用记录失败！");
			}
			
			RetPackage.append(result);
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 查询感知路径使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void queryPathUsageRecord(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition = requestdata.optString("condition");
			JSONObject result = ExplorerPipsManager.getInstance().queryPathUsageRecord(condition);
			// Only a null result value is turned into -3; an empty collection is passed through
			// with the manager's own returncode.
			Object queryResult = result.get("result");
			if (queryResult == null)
			{
				result.put("returncode", -3);
				result.put("returnmsg", "查询结果为空！");
			}
			
			RetPackage.append(result);
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
	// 按版本号或补丁号处理错误数据
	public void handleWrongData(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			
			// The version and patch numbers come from fixed upper-case keys in the request.
			String versionNo = requestdata.optString("DORDENIA_VESION_NO");
			String patchNo = requestdata.optString("DORDENIA_PATCH_NO");
			
			// 这段代码是统一的
			JSONObject result = new JSONObject();
			result.put("returncode", 1);// 缺省返回表示成功
			
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			
			int checkCode = 1;
			
			if(checkCode != 1)
			{
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}
			else
			{
				//版本号优先，其次补丁号
				if (versionNo != null && !versionNo.isEmpty())
				{
					WrongDataHandler.getInstance().handleWrongData(versionNo);
				}
				else if (patchNo != null && !patchNo.isEmpty())
				{
					WrongDataHandler.getInstance().handleWrongData(patchNo);
				}
				// true is set whenever the check branch is reached, even when no version or patch
				// number was given; a failure inside the handler shows up only through the catch
				// path.
				result.put("result", true);
			}
			
			ruleEngine = null;
			
			RetPackage.append(result);
			
		}
		catch(Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			}
			catch(Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
}
