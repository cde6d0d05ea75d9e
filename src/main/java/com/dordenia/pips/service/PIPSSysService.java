/*
 * Serves login, user, configuration, message, task and dictionary requests by handing each one to
 * a system manager singleton. Construction first runs the configuration, authority, role and data
 * dictionary initialisations through initDatas, so these finish before this instance handles
 * requests. Each handler takes the "request" member of Info and passes it, or fields read from it,
 * to one manager. It then appends the returned JSONObject to RetPackage. Failures of any kind
 * become returncode -3 with the logged stack trace as returnmsg, and updateSystemParamter also
 * rejects a request that is neither an object nor an array.
 */
package com.dordenia.pips.service;

import com.dordenia.pips.business.system.AuthorityManager;
import com.dordenia.pips.business.system.ConfigManager;
import com.dordenia.pips.business.system.DatadictManager;
import com.dordenia.pips.business.system.MessageManager;
import com.dordenia.pips.business.system.RoleManager;
import com.dordenia.pips.business.system.TaskManager;
import com.dordenia.pips.business.system.UserConnect;
import com.dordenia.pips.business.system.UserManager;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * <strong>信息库系统管理类服务</strong>
 * <blockquote>
 * <ul>
 * <li>提供与信息库系统管理相关服务请求的处理;</li>
 * </ul>
 * <p/>
 * 信息库系统管理类服务，服务总线串行队列执行。<br>
 * </blockquote>
 *
 */
public class PIPSSysService extends ServiceListenerBase {

	/**
	 * initDatas runs the four initialisations in the fixed order configuration, authority, role,
	 * data dictionary. Nothing here catches their exceptions, so a failure in any of them makes
	 * this constructor throw and skips the ones after it.
	 */
	public PIPSSysService() {
		super("PIPSSysService", "信息库系统管理");

		// 初始化系统配置、权限、角色、数据字典
		initDatas();
	}

	/**
	 * <blockquote>
	 * <p/>
	 * 初始化系统配置、权限、角色、数据字典
	 * </blockquote>
	 */
	private void initDatas() {
		// 初始化系统参数配置
		ConfigManager.getInstance().initSystemRunParam();

		// 初始化系统权限数据
		AuthorityManager.getInstance().initSystemAuthority();

		// 初始化系统角色数据
		RoleManager.getInstance().initSystemRole();

		// 初始化系统字典配置参数
		DatadictManager.getInstance().initSystemDatadict();

	}

	/**
	 * 用户登录，获取令牌
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void userLogin(JSONObject RetPackage, JSONObject Info) {
		try {
			// The request must be a JSONObject; any other type makes the cast throw
			// ClassCastException, which is reported through the -3 branch.
			JSONObject requestdata = (JSONObject) Info.get("request");

			// Login name and password are read with optString and passed to UserConnect as they
			// are; this layer does no empty check.
			String lname = requestdata.optString("lname");
			String pwd = requestdata.optString("pwd");

			// 根据用户登录名与密码进行登录
			JSONObject responsedata = UserConnect.getInstance().userLogin(lname, pwd);
			RetPackage.append(responsedata);
		} catch (Exception e) {
			// On a JSONException while filling the error fields, only the logger sees the failure,
			// and the caller gets a partly filled or untouched RetPackage.
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (JSONException ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 用户注销，清除令牌
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void userLogout(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");

			// Logout is keyed on the login name alone; no password is read.
			String lname = requestdata.optString("lname");

			// 根据用户登录名注销登录
			JSONObject responsedata = UserConnect.getInstance().userLogout(lname);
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
	 * 用户注册操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void userRegister(JSONObject RetPackage, JSONObject Info) {
		try {
			// 用户注册操作
			JSONObject requestdata = (JSONObject) Info.get("request");

			// The whole request object is handed to userRegister without any field being read
			// here.
			JSONObject responsedata = UserManager.getInstance().userRegister(requestdata);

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
	 * 用户个人信息维护操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void updateUserInfo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");

			// 用户个人信息维护操作
			JSONObject responsedata = UserManager.getInstance().updateUserInfo(requestdata);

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
	 * 查看多个用户信息
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void lookUserInfos(JSONObject RetPackage, JSONObject Info) {
		try {
			// 查看多个用户信息
			JSONObject requestdata = (JSONObject) Info.get("request");

			// The query for several users is forwarded whole, so its content is left to
			// UserManager to interpret.
			JSONObject responsedata = UserManager.getInstance().lookUserInfos(requestdata);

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
	 * 获取系统运行参数配置
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void lookSystemParamters(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");

			// 获取系统运行参数配置数据
			JSONObject responsedata = ConfigManager.getInstance().lookSystemParamters(requestdata);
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
	 * 系统运行参数变更操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void updateSystemParamter(JSONObject RetPackage, JSONObject Info) {
		try {
			// Kept as Object because the parameter update accepts either a single entry or a list
			// of entries.
			Object requestdata = Info.get("request");

			JSONArray list = null;

			// Turns the input into a JSONArray: an array is used directly, and a single object
			// such as {…} becomes a one-element array. Either way, ConfigManager always receives a
			// list.
			if (requestdata instanceof JSONArray) {
				list = (JSONArray) requestdata;
			} else if (requestdata instanceof JSONObject) {
				list = new JSONArray();
				list.put(requestdata);
			} else {
				// Any other value, null included, is rejected with -3 before ConfigManager is
				// called.
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", "系统运行参数数据错误！");
				return;
			}

			// 系统运行参数变更操作
			JSONObject responsedata = ConfigManager.getInstance().updateSystemParamter(list);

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
	 * 系统消息查看
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void lookSystemMessages(JSONObject RetPackage, JSONObject Info) {
		try {
			// 系统消息查看
			JSONObject requestdata = (JSONObject) Info.get("request");

			JSONObject responsedata = MessageManager.getInstance().lookSystemMessages(requestdata);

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
	 * 系统任务查看
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void lookSystemTasks(JSONObject RetPackage, JSONObject Info) {
		try {
			// 系统任务查看
			JSONObject requestdata = (JSONObject) Info.get("request");

			// Task listing follows the same delegate-and-append pattern, and only TaskManager
			// interprets the query content.
			JSONObject responsedata = TaskManager.getInstance().lookSystemTasks(requestdata);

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
	 * 系统字典项查看
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void lookDatadicts(JSONObject RetPackage, JSONObject Info) {
		try {
			// 系统字典项查看
			JSONObject requestdata = (JSONObject) Info.get("request");

			// Dictionary lookups run after initSystemDatadict has already been called in the
			// constructor.
			JSONObject responsedata = DatadictManager.getInstance().lookDatadicts(requestdata);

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
