/*
 * Runs time-period operations for the current user work area: decrypting a file, switching the
 * active time period, and queueing backup, recover and replication jobs. A switch marks each
 * stored period inactive except a name match and saves the list. It then hands the selection to
 * the work area, and for the name 当前阶段 it either creates that period or refreshes its templates
 * before caching node data. The three job methods each register a waiting task through
 * TaskManager, start a minimum-priority PipsOperationThread carrying that task id and return the
 * id at once. Progress is then followed through the task, while the work area's PIPS status is set
 * to 3 before the work begins.
 */
package com.dordenia.pips.business.timeperiods;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.pips.business.manager.PIPSTemplateConfig;
import com.dordenia.pips.business.system.TaskManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * PIPS时间阶段操作类
 */
public class PIPSOperation {
	/**
	 * Operation type codes: each is written into the task's "type" field and passed to
	 * PipsOperationThread to choose the job.
	 */
	public static int BACKUP = 1;
	public static int RECOVER = 2;
	public static int REPLICATION = 3;
    /**
     * Task status codes; of these, only WAITING_STATUS is used here, as the status of each newly
     * registered task.
     */
    public static int WORKING_STATUS = 1;
    public static int WAITING_STATUS = 2;
    public static int FINISH_STATUS = 3;

	private static PIPSOperation inst = null;

	/**
	 * Lazily creates the single shared instance; the method is synchronized so concurrent first
	 * calls still create only one.
	 */
	public synchronized static PIPSOperation getInstance() {
		if (inst == null)
			inst = new PIPSOperation();
		return inst;
	}

	// 解密Cydow文件
	public JSONObject decryptFile(JSONObject data) throws Exception  {
		// Starts as success (1); both failure paths switch returncode to -3.
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		try {
			String fname = data.optString("fname");
			String tempfile = data.optString("tempfile");
			// The file is decrypted with the work area's data key, and tempfile is passed as the
			// target; the returned stream is only closed, never read.
			InputStream in = SecurityUtils.decryptBinary(new FileInputStream(fname), UserWorkArea.getUserWorkArea()
					.getDataKey(), tempfile);
			// A non-null stream counts as success, and "result" is set to an empty string.
			if (in != null) {
				in.close();
				result.put("result", "");
			} else
				result.put("returncode", -3);
		} catch (Exception ex) {
			// Any exception, such as a missing file, becomes -3 with no message and no log entry.
			result.put("returncode", -3);
		}
		return result;
	}

    // 时间阶段转换
    public JSONObject timeperiodSwitch(String name) throws Exception {
        // Status is 3 while the switch runs; it is set to 2 on success and to 4 when no time
        // periods exist, the current period cannot be created or an exception is thrown.
        UserWorkArea.getUserWorkArea().setPIPSStatus(3);
        UserWorkArea.getUserWorkArea().waitThreadFinish("timeperiodSwitch==========>" + name);
        OriLog.getLogger(getClass()).debug("timeperiodSwitch==========>");

        JSONObject result = new JSONObject();
        result.put("returncode", 1);

        try {
            JSONObject ret = new JSONObject();
            JSONObject selecttp = null;
            // A null name becomes empty, so later length and equals calls cannot throw; an empty
            // name matches no period.
            if (name == null) name = "";

            JSONArray tps = UserWorkArea.getUserWorkArea().getAllTimeperiod();
            // With no periods to work on, the method fails with -3 and status 4 and saves nothing.
            if (tps == null || tps.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取时间阶段数据失败！");
                UserWorkArea.getUserWorkArea().setPIPSStatus(4);
                return result;
            }

            JSONObject curtp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
            // The early return needs an exact, case-sensitive match with the currently selected
            // period; only that period's id is returned and nothing is saved. For example, "Q1"
            // against a current "q1" falls through to the loop, which matches ignoring case.
            if (curtp != null && name.length() > 0 && name.equals(curtp.getString("name"))) {
                result.put("result", curtp.optString("id"));
                UserWorkArea.getUserWorkArea().setPIPSStatus(2);
                return result;
            }

            // Every period is set inactive first, then any whose name matches ignoring case is set
            // active. If several match, all become active, but selecttp keeps the last one.
            for (int i = 0; i < tps.length(); i++) {
                JSONObject tp = tps.getJSONObject(i);
                tp.put("active", false);
                if (name.length() > 0 && name.equalsIgnoreCase(tp.getString("name"))) {
                    tp.put("active", true);
                    selecttp = tp;
                }
            }
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            // The whole list is written back, so each period's active flag is stored; this save's
            // returncode decides whether the steps below run.
            ret = sqlservice.save("pipsdb_overtp.timeperiod", tps);

            // The work area is told of the selection even when the save failed or no period
            // matched (selecttp null).
            UserWorkArea.getUserWorkArea().timeperiodSwitch(selecttp);
            if (ret.optInt("returncode") == 1) {
                if (name.equals("当前阶段")) {
                    // No stored period is named 当前阶段, so it is built from the login user's id,
                    // tpid, istpl value, templates and percs.
                    if (selecttp == null) {
                        // 重新读取并创建所有数据
                        JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
                        String id = userinfo.getString("id");
                        String tpid = userinfo.optString("tpid");
                        String tplname = userinfo.optString("istpl");
                        JSONArray percs = userinfo.optJSONArray("percs");
                        JSONArray pipstpls = userinfo.optJSONArray("pipstpls");
                        ret = TimeperiodManager.getInstance().createCurrentTimeperiod(tpid, id, tplname,
                                pipstpls, percs);
                        if (ret.optInt("returncode") != 1) {
                            result.put("returncode", -3);
                            result.put("returnmsg", "创建当前时间阶段数据失败！");
                            UserWorkArea.getUserWorkArea().setPIPSStatus(4);
                            return result;
                        }

                        // The selection is read again from the work area so the caching below uses
                        // the period that was just created.
                        selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
                    } else {
                        Object percs = selecttp.opt("percs");
                        // An existing period with percs is rebuilt by replication from its
                        // pretpid. Without percs, only its templates that are newer in the
                        // database are reloaded.
                        if (percs != null && percs != JSONObject.NULL) {
                            String tpid = selecttp.getString("pretpid");
                            PIPSTemplateConfig.getInstance().timeperiodReplication(tpid, (JSONArray) percs);
                        } else {
                            reloadPIPSTemplte(selecttp.optJSONArray("pipstpls"));
                        }
                    }
                }

                // 缓存配置值
                if (selecttp != null) {
                    // The period's tpid field, not its id, keys the perc node cache and the IS
                    // template lookup. The lookup result is kept in the work area buffer
                    // "istemplate".
                    String tpid = selecttp.optString("tpid");
                    PIPSStrucAccessor.getInstance().cachePercNodes(tpid);

                    JSONObject cond = new JSONObject();
                    cond.put("tpid", tpid);
                    JSONArray nodes = PIPSStructManager.getInstance().lookISTemplates(cond).optJSONArray("result");
                    UserWorkArea.getUserWorkArea().setBuffers("istemplate", nodes);

                }
            }

            // The result is the selected period's id, or an empty string when no period is
            // selected.
            result.put("result", selecttp != null ? selecttp.optString("id"): "");
            UserWorkArea.getUserWorkArea().setPIPSStatus(2);
            // Status becomes 2 on this path. If the save did not return 1, the caller gets the
            // save's own response instead of result.
            return ret.optInt("returncode") == 1 ? result : ret;
        } catch (Exception ex) {
            // Any exception gives -3 with its message, is logged with its stack, and sets status
            // 4.
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            UserWorkArea.getUserWorkArea().setPIPSStatus(4);
            return result;
        }

    }

	// 时间阶段备份
	public JSONObject pipsBackup(String tpids, String filename) throws Exception {
		OriLog.getLogger(getClass()).debug("pipsBackup==========>");

		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		try {
			// New task record: progress 0, type BACKUP, status waiting.
			JSONObject task = new JSONObject();
			task.put("progress", 0);
			task.put("type", BACKUP);
			task.put("status", WAITING_STATUS);
			JSONObject ret = TaskManager.getInstance().updateSystemTask(task);
			// If the task cannot be registered, the task service's response is returned unchanged
			// and no thread starts.
			if (ret.optInt("returncode") != 1)
				return ret;
			// The first row of the task service's result holds the new task's id.
			ret = ret.getJSONArray("result").getJSONObject(0);
			String taskid = ret.getString("id");

			// 创建线程执行后续操作
			PipsOperationThread operationthread = new PipsOperationThread("PipsOperationThread", taskid, BACKUP, tpids, filename);

			Thread thread = new Thread(operationthread);
			// The thread runs at minimum priority, so the job yields to request handling.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.setName("PipsOperationThread");
			// Status 3 is set and waitThreadFinish is called before the thread starts. The method
			// then returns the task id without waiting for the job to end.
			UserWorkArea.getUserWorkArea().setPIPSStatus(3);
			UserWorkArea.getUserWorkArea().waitThreadFinish("PipsOperationThread");
			thread.start();
			result.put("result", taskid);
		} catch (Exception ex) {
			// Failures while registering or starting are reported as -3 with the exception
			// message, and logged.
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

		return result;
	}

	// 时间阶段恢复
	public JSONObject pipsRecover(String tpids, String filename) throws Exception {
		OriLog.getLogger(getClass()).debug("pipsRecover==========>");

		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		try {
			// Same flow as pipsBackup, but the task and thread carry the RECOVER type.
			JSONObject task = new JSONObject();
			task.put("progress", 0);
			task.put("type", RECOVER);
			task.put("status", WAITING_STATUS);
			JSONObject ret = TaskManager.getInstance().updateSystemTask(task);
			if (ret.optInt("returncode") != 1)
				return ret;
			ret = ret.getJSONArray("result").getJSONObject(0);
			String taskid = ret.getString("id");

			// 创建线程执行后续操作
			PipsOperationThread operationthread = new PipsOperationThread("PipsOperationThread", taskid, RECOVER, tpids, filename);

			Thread thread = new Thread(operationthread);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.setName("PipsOperationThread");

			UserWorkArea.getUserWorkArea().setPIPSStatus(3);
			UserWorkArea.getUserWorkArea().waitThreadFinish("PipsOperationThread");
			thread.start();
			result.put("result", taskid);
		} catch (Exception ex) {
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

		return result;
	}

	// 时间阶段复制
	public JSONObject pipsReplication(String srctpid, String destpid) throws Exception {
		OriLog.getLogger(getClass()).debug("pipsReplication==========>");

		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		try {
			// Same flow as pipsBackup with the REPLICATION type. The source and destination period
			// ids go in the two slots that backup uses for tpids and filename.
			JSONObject task = new JSONObject();
			task.put("progress", 0);
			task.put("type", REPLICATION);
			task.put("status", WAITING_STATUS);
			JSONObject ret = TaskManager.getInstance().updateSystemTask(task);
			if (ret.optInt("returncode") != 1)
				return ret;
			ret = ret.getJSONArray("result").getJSONObject(0);
			String taskid = ret.getString("id");

			// 创建线程执行后续操作
			PipsOperationThread operationthread = new PipsOperationThread("PipsOperationThread", taskid, REPLICATION, srctpid, destpid);

			Thread thread = new Thread(operationthread);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.setName("PipsOperationThread");

			UserWorkArea.getUserWorkArea().setPIPSStatus(3);
			UserWorkArea.getUserWorkArea().waitThreadFinish("PipsOperationThread");
			thread.start();
			result.put("result", taskid);
		} catch (Exception ex) {
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

		return result;
	}

    /**
     * Reloads each listed template only when the stored copy's ctime is later than the ltime in
     * the list entry. For example, ltime 10:00 with ctime 11:00 reloads, while equal times skip.
     */
    private void reloadPIPSTemplte(JSONArray pipstpls) throws Exception {
        // A null list gives no iterations.
        for (int i = 0; pipstpls != null && i < pipstpls.length(); i++) {
            JSONObject pips = pipstpls.getJSONObject(i);
            String pipsname = pips.getString("name");

            // 获取修改时间
            Date ltime = pips.opt("ltime") instanceof Date ? (Date) pips.opt("ltime") : null;

            // 查找结构模板
            JSONObject cond = new JSONObject();
            cond.put("name", pipsname);
            JSONObject ret = PIPSTemplateManager.getInstance().lookPIPSTemplates(cond);

            // 对比修改时间
            int size = ret.optInt("size", 0);
            // Names with no stored template are skipped.
            if (size > 0) {
                // lookPIPSTemplates returns the first entry of the query result, and that entry is
                // read here as holding "size" and a "result" array of rows.
                ret = ret.optJSONArray("result").getJSONObject(0);
                Date ctime = (Date) ret.get("ctime");
                if (ltime == null || ctime.after(ltime)) {
                    String name = pips.getString("name");
                    OriLog.getLogger(getClass()).debug("reloadPIPSTemplte==========>");
                    // The template is reloaded by name, with false as the second argument.
                    PIPSTemplateConfig.getInstance().loadPIPSTemplate(name, false);
                }
            }
        }
    }
}
