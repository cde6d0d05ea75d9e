/*
 * Routes structure-management requests to singleton engines and managers, and puts each reply or
 * failure into the caller's RetPackage. The constructor creates five analysis, compile and
 * consistency engine singletons up front, while the ability engine is created only when
 * startAbilityEngine is called. Every handler reads the "request" member of Info, delegates to one
 * manager, and appends the returned JSONObject to RetPackage. Any exception instead sets
 * returncode -3, with the logged stack text as returnmsg.
 */
package com.dordenia.pips.service;

import com.dordenia.pips.business.analyse.PIPSGlobalInfoEngine;
import com.dordenia.pips.business.analyse.PIPSRelationEngine;
import com.dordenia.pips.business.analyse.PIPSRelationValueEngine;
import com.dordenia.pips.business.compile.PIPSSemanticEngine;
import com.dordenia.pips.business.inner.PIPSAbilityEngine;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.pips.business.manager.PIPSTemplateConfig;
import com.dordenia.pips.business.security.PipsConsistencyEngine;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * <strong>信息库数据定义、管理类服务</strong>
 * <blockquote>
 * <ul>
 * <li>提供与信息库定义、管理相关服务请求的处理;</li>
 * </ul>
 * <p/>
 * 信息库数据管理类服务，服务总线串行队列执行。<br>
 * </blockquote>
 *
 */
public class PIPSManagerService extends ServiceListenerBase {

	/**
	 * Calling getInstance on each engine here makes their singletons exist once this service is
	 * constructed, before any request arrives; the returned instances are not kept.
	 */
	public PIPSManagerService() {
		super("PIPSManagerService", "信息库管理");

		// 初始化各引擎任务类
		PIPSSemanticEngine.getInstance();
		PIPSRelationValueEngine.getInstance();
		PIPSRelationEngine.getInstance();
		PIPSGlobalInfoEngine.getInstance();
		PipsConsistencyEngine.getInstance();
	}

	/**
	 * 启动并初始化PIPS内部服务引擎
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void startAbilityEngine(JSONObject RetPackage, JSONObject Info) {
		// The ability engine is started when requested rather than in the constructor; the reply
		// carries returncode 1 and result true only if getInstance returns without throwing.
		try {
			// 启动PIPS内部服务引擎
			PIPSAbilityEngine.getInstance();

			JSONObject responsedata = new JSONObject();
			responsedata.put("returncode", 1);
			responsedata.put("result", true);
			RetPackage.append(responsedata);

		} catch (Exception e) {
			// If writing the error fields itself throws JSONException, the failure is only logged,
			// and RetPackage may hold returncode without returnmsg.
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (JSONException ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 根据模板代码加载装入模板参数
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void loadPIPSTemplate(JSONObject RetPackage, JSONObject Info) {
		try {
			// If request is not a JSONObject, the cast throws, and the exception lands in the -3
			// branch below.
			JSONObject requestdata = (JSONObject) Info.get("request");
			String name = requestdata.optString("name");
			boolean isOverType = requestdata.optBoolean("type");

			// 根据模板代码加载信息库模板数据
			JSONObject responsedata = PIPSTemplateConfig.getInstance().loadPIPSTemplate(name, isOverType);

			RetPackage.append(responsedata);

		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (JSONException ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 获取信息库结构参数定义情况
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void lookPIPSStructureParam(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// 获取信息库结构参数定义情况数据
			JSONObject responsedata = PIPSStructManager.getInstance().lookPIPSStructureParams(requestdata);
			RetPackage.append(responsedata);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (JSONException ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 信息库结构参数变更操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void updatePIPSStructureParam(JSONObject RetPackage, JSONObject Info) {
		try {
			// Unlike the other handlers, the request is passed on without a cast, so the manager
			// receives whatever type Info holds under "request".
			Object requestdata = Info.get("request");

			// 信息库结构参数变更操作
			JSONObject responsedata = PIPSStructManager.getInstance().updatePIPSStructureParam(requestdata);

			RetPackage.append(responsedata);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (JSONException ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
}
