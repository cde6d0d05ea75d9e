/*
 * Handles template, time-period, backup, recovery, replication and decryption requests by passing
 * them to singletons in the timeperiods package. Construction loads every template file matching
 * pipstemplate_*.xml under config/pips, then initialises the ability rules, logging failures
 * rather than throwing them. Each public handler reads the "request" member of Info, extracts the
 * fields its manager needs, and appends the manager's JSONObject reply to RetPackage. Any
 * exception in a handler becomes returncode -3 with the logged stack trace as returnmsg.
 * savePIPSTemplate also rejects an empty filename before calling the manager.
 */
package com.dordenia.pips.service;

import com.dordenia.pips.business.timeperiods.PIPSAbilityManager;
import com.dordenia.pips.business.timeperiods.PIPSOperation;
import com.dordenia.pips.business.timeperiods.PIPSTemplateManager;
import com.dordenia.pips.business.timeperiods.TimeperiodManager;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

/**
 * <strong>信息库跨时间段操作类服务</strong>
 * <blockquote>
 * <ul>
 * <li>提供与信息库跨时间段操作相关业务请求的服务处理。</li>
 * </ul>
 * <p/>
 * 信息库跨时间段操作，服务总线串行队列执行。<br>
 * </blockquote>
 *
 */
public class PIPTPService extends ServiceListenerBase {
	/**
	 * <blockquote>
	 * <p/>
	 * 初始化信息库管理过程涉及的数据配置模板及能力规则
	 * </blockquote>
	 */
	private void initDatas() {
		// A single try covers the whole load, so an exception from any template file stops the
		// remaining files and skips initPIPSAbilityRule. The error is only logged, and
		// construction continues.
		try {
			// 读取系统初始化的模板文件并逐个保存
			File[] tplfiles = FileUtils.getFiles("config/pips", "pipstemplate_*.xml");

			// The null test sits in the loop condition, so a null result from getFiles means zero
			// iterations rather than a NullPointerException.
			for (int i = 0; tplfiles != null && i < tplfiles.length; i++) {
				// Each file is saved by its absolute path, and the JSONObject that
				// savePIPSTemplate returns is not examined.
				PIPSTemplateManager.getInstance().savePIPSTemplate(tplfiles[i].getAbsolutePath());
			}

			// 初始化信息库能力规则数据
			PIPSAbilityManager.getInstance().initPIPSAbilityRule();

		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * initDatas runs at construction, so templates and ability rules are loaded before this
	 * instance handles any request.
	 */
	public PIPTPService() {
		super("PIPTPService", "信息库跨时间阶段操作");

		// 初始化信息库管理过程涉及的数据配置模板
		initDatas();
	}

	/**
	 * 查看信息库模板列表
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void lookPIPSTemplates(JSONObject RetPackage, JSONObject Info) {
		try {
			// Any filtering for the template list travels inside the request and is not inspected
			// here.
			JSONObject requestdata = (JSONObject) Info.get("request");

			// 查看信息库模板列表
			JSONObject responsedata = PIPSTemplateManager.getInstance().lookPIPSTemplates(requestdata);

			RetPackage.append(responsedata);
		} catch (Exception e) {
			try {
				// A JSONException while writing the error fields is only logged, so the caller may
				// see an incomplete error reply.
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (JSONException ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 保存信息库模板文件
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void savePIPSTemplate(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String filename = requestdata.optString("filename");

			// Both a null and an empty filename are refused with -3 and an immediate return, so
			// the manager is never called with an empty name.
			if (filename == null || filename.length() == 0) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", " 信息库模板文件名不能为空！");
				return;
			}

			// 保存信息库模板文件
			JSONObject responsedata = PIPSTemplateManager.getInstance().savePIPSTemplate(filename);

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
	 * 时间段定义、修改操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void updateTimeperiod(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// 时间段定义、修改操作
			JSONObject responsedata = TimeperiodManager.getInstance().updateTimeperiod(requestdata);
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
	 * 查看时间段列表
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void lookTimeperiods(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// 查看时间段列表
			JSONObject responsedata = TimeperiodManager.getInstance().lookTimeperiods(requestdata);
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
	 * 时间段关闭操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void closeTimeperiod(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// 时间段关闭操作
			JSONObject responsedata = TimeperiodManager.getInstance().closeTimeperiod(requestdata);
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
	 * 时间段转换操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void timeperiodSwitch(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// getString is used here instead of optString; if it throws for a missing or
			// non-string name, the exception ends in the -3 branch.
			String name = requestdata.getString("name");
			// 时间段转换操作
			JSONObject responsedata = PIPSOperation.getInstance().timeperiodSwitch(name);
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
	 * 导出信息库模板文件
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void exportPIPSTemplate(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Unlike savePIPSTemplate, this handler does no empty-name check, so the filename
			// reaches exportPIPSTemplate exactly as read.
			String filename = requestdata.optString("filename");

			// 导出信息库模板文件
			JSONObject responsedata = PIPSTemplateManager.getInstance().exportPIPSTemplate(filename);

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
	 * 时间段信息备份操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void pipsBackup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// tpids is read as one string and passed unsplit to pipsBackup along with the
			// filename.
			String tpids = requestdata.optString("tpids");
			String filename = requestdata.optString("filename");
			// 时间段信息备份操作
			JSONObject responsedata = PIPSOperation.getInstance().pipsBackup(tpids, filename);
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
	 * 时间段信息恢复操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void pipsRecover(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Recovery reads the same tpids and filename fields as backup, so a request built for
			// pipsBackup carries both values this handler needs.
			String tpids = requestdata.optString("tpids");
			String filename = requestdata.optString("filename");
			// 时间段信息恢复操作
			JSONObject responsedata = PIPSOperation.getInstance().pipsRecover(tpids, filename);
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
	 * 时间段信息复制操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void pipsReplication(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The ids are passed to pipsReplication in source-then-destination order.
			String srctpid = requestdata.optString("srctpid");
			String destpid = requestdata.optString("destpid");
			// 时间段信息复制操作
			JSONObject responsedata = PIPSOperation.getInstance().pipsReplication(srctpid, destpid);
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
	 * 信息库文件解密操作
	 *
	 * @param RetPackage
	 * @param Info
	 */
	public void decryptFile(JSONObject RetPackage, JSONObject Info) {
		try {
			// The full request object goes to decryptFile, so this layer does not check which
			// fields it needs.
			JSONObject requestdata = (JSONObject) Info.get("request");

			// 信息库文件解密操作
			JSONObject responsedata = PIPSOperation.getInstance().decryptFile(requestdata);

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
