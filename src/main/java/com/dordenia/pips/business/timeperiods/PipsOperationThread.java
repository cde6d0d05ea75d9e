/*
 * Runs one information-store operation for the logged-in user on a worker thread and reports its
 * progress to the system task manager. run picks backup, recover or replication by type. backup
 * writes each time period's JSON plus an SQL export into a per-user temp folder and zips it.
 * recover unzips such an archive, sets the user's current periods aside, and reloads the archived
 * ones under new database ids, rolling back from the set-aside copy on failure. The SQL service
 * calls back into callback during statements, and callback scales its percentage by the shared
 * current/total counters, while every outcome funnels through updateTaskInfo, which also grows the
 * shared retmsg log.
 */
package com.dordenia.pips.business.timeperiods;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.system.TaskManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.bus.ServiceCallBack;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.Date;

/**
 * An instance carries total, current and retmsg across all of its calls, and retmsg is never
 * cleared.
 */
class PipsOperationThread implements Runnable, ServiceCallBack {

    /**
     * Id of the system task row that every progress update targets.
     */
    private String taskid = null;
    /**
     * Compared with PIPSOperation.BACKUP, RECOVER and REPLICATION in run; any other value ends the
     * task with an unsupported message.
     */
    private int type = 0;
    /**
     * Archive path: backup may append ".ori" to it, and recover reads it as the zip to unpack.
     */
    private String filename = null;

    private String name = "";


    /**
     * The tpids argument is not stored; backup and recover read the periods from the user work
     * area instead.
     */
    public PipsOperationThread(String name, String taskid, int type, String tpids, String filename) {
        this.taskid = taskid;
        this.name = name;
        this.type = type;

        this.filename = filename;
    }

    /**
     * Sends one snapshot of the task to TaskManager, choosing fields by percent: 0 marks the
     * start, 100 or more marks the finish, and anything else is a working update.
     */
    private void updateTaskInfo(double percent, String msg) throws Exception {
        JSONObject task = new JSONObject();
        task.put("id", taskid);
        task.put("progress", percent);
        task.put("status", PIPSOperation.WORKING_STATUS);
        // Every call appends msg to retmsg here, whichever branch follows, so the log keeps
        // earlier messages even when a start or finish update shows only msg.
        task.put("result", retmsg.append("\n").append(msg));
        // An exact 0 restarts the visible result and stamps the start time; backup's loop sends 0
        // for its first period too (0 * 100 / total), so stime is stamped again then.
        if (percent == 0) {
            task.put("result", msg);
            task.put("stime", new Date());
        } else if (percent >= 100) {
            task.put("status", PIPSOperation.FINISH_STATUS);
            task.put("result", msg);
            task.put("etime", new Date());
        } else {
            // Working updates show the whole accumulated log rather than only the latest message.
            task.put("result", retmsg.append("\n").append(msg));
        }
        TaskManager.getInstance().updateSystemTask(task);
    }

    /**
     * backup, recover and replication catch their own exceptions, so the outer catch only sees
     * exceptions that escape them; the status release below runs after either path.
     */
    public void run() {
        try {
            if (type == PIPSOperation.BACKUP) {
                backup();
            } else if (type == PIPSOperation.RECOVER) {
                recover();
            } else if (type == PIPSOperation.REPLICATION) {
                replication();
            } else {
                // Replication has its own method that also just finishes the task; this branch
                // covers unknown type values.
                updateTaskInfo(100.0, "信息库操作类型暂不支持！");
            }
        } catch (Exception ex) {
            // A failure of the failure report itself is dropped, so the status release below still
            // runs.
            try {
                updateTaskInfo(100.0, "信息库操作失败");
            } catch (Exception ex1) {
            }

        }
        // 释放操作权限
        UserWorkArea.getUserWorkArea().setPIPSStatus(2);
    }

    /**
     * Number of time periods in the current loop; it is set in backup and before the restore loop
     * in recover, and read by both progress formulas.
     */
    private int total = 0;
    /**
     * Zero-based index of the period being processed, set to total once a loop is done.
     */
    private int current = 0;

    /**
     * Progress runs from 0 at the first period to (total-1)*100/total in integer steps, then 100
     * after zipping; with 4 periods that is 0, 25, 50, 75, 100.
     */
    private void backup() {
        try {
            File file = new File(filename);
            String path = file.getParent();
            if (path == null) {
                path = Utils.USER_DIR;
            } else {
                File parentDir = new File(path);
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
            }
            String baseName = file.getName();
            // The suffix test ignores case: "data.ORI" is kept, while "data.zip" becomes
            // "data.zip.ori".
            if (!baseName.toLowerCase().endsWith(".ori")) {
                filename += ".ori";
            }
            updateTaskInfo(0.0, "开始信息库备份...");
            JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
            // One temp folder per login name is emptied first, so files left by an earlier run
            // never get into the archive.
            File tmpdir = new File(Utils.TEMP_DIR + Utils.FILE_SEPARATOR + userinfo.optString("lname"));
            if (tmpdir.exists()) {
                FileUtils.deleteFile(tmpdir);
            }
            tmpdir.mkdirs();

            JSONArray tpinfos = UserWorkArea.getUserWorkArea().getAllTimeperiod();
            SQLService sqlservice = SQLService.getDao();
            sqlservice.setDataKey(UserWorkArea.getUserWorkArea().getDataKey());
            sqlservice.setCallBack(this);
            // With no periods, total stays 0, the loop is skipped and an empty folder is zipped.
            total = (tpinfos != null) ? tpinfos.length() : 0;
            for (int i = 0; i < total; i++) {
                current = i;
                JSONObject tpdata = tpinfos.optJSONObject(i);
                // The period's id doubles as its database name, both for the JSON file name and
                // for the export statement.
                String dbname = tpdata.getString("id");
                String tpfilename = tmpdir.getAbsolutePath() + Utils.FILE_SEPARATOR + "timeperiod" + "_"
                        + dbname + ".json";
                FileUtils.setDataToFile(tpfilename, tpdata.toString(4));
                // Exports every table of the period's database into the same temp folder as the
                // JSON files.
                String sql = "export to " + tmpdir.getAbsolutePath() + " from " + dbname + ".*";
                JSONObject ret = sqlservice.execute(sql);
                ret = ret.getJSONArray("result").getJSONObject(0);

                String message = "备份<" + tpdata.getString("name") + ">完成\n" + ret.getString("returnmsg") + "\n";

                // The percent is integer arithmetic: period index 1 of 3 gives 1 * 100 / 3 = 33.
                updateTaskInfo(current * 100 / total, message.toString());
            }
            // Detached so that statements run later do not report through this instance.
            sqlservice.setCallBack(null);
            sqlservice = null;
            // The zip is written only after every period was exported; an exception on any period
            // skips it and reports the stack trace as the final result.
            ZipUtils.zipFiles(tmpdir.getAbsolutePath(), filename);
            FileUtils.deleteFile(tmpdir);
            current = total;
            String message = "备份<" + userinfo.optString("uname") + ">完成！\n";
            updateTaskInfo(100.0, message);
        } catch (Exception ex) {
            try {
                updateTaskInfo(100.0, OriLog.logStack(ex));
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Message log shared by updateTaskInfo, the restore loop and the failure branches; it only
     * grows.
     */
    private StringBuilder retmsg = new StringBuilder();

    /**
     * Order matters here. The archive is unzipped and the existing periods are exported to a
     * "_bak" folder before their rows are deleted and their databases dropped, so the catch block
     * can rebuild them if any later step throws.
     */
    private void recover() {

        JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
        // With no login user, nothing is touched and the task is finished with an error.
        if (userinfo == null) {
            try {
                updateTaskInfo(100.0, "获取登录用户信息失败！");
                return;
            } catch (Exception ex) {
            }
        }
        String uid = userinfo.optString("id");
        try {
            File file = new File(filename);
            // A missing path or a directory stops here, before any temp folder or database is
            // changed.
            if (!file.exists() || !file.isFile()) {
                updateTaskInfo(100.0, "信息库备份文件不存在！");
                return;
            }
            updateTaskInfo(0.0, "开始信息库恢复...");

            // This is the same per-user temp folder as backup uses; it is emptied and recreated
            // before the archive is unpacked into it.
            File tmpdir = new File(Utils.TEMP_DIR + Utils.FILE_SEPARATOR + userinfo.optString("lname"));
            if (tmpdir.exists()) {
                FileUtils.deleteFile(tmpdir);
            }
            tmpdir.mkdirs();
            ZipUtils.unZipFiles(tmpdir.getAbsolutePath() + "/", filename);
            SQLService sqlservice = SQLService.getDao();
            sqlservice.setDataKey(UserWorkArea.getUserWorkArea().getDataKey());
            // The callback is set so the export and import statements below report progress
            // through callback.
            sqlservice.setCallBack(this);


            //将现有时间阶段信息备份
            File backdir = new File(Utils.TEMP_DIR + Utils.FILE_SEPARATOR + userinfo.optString("lname") + "_bak");
            if (backdir.exists()) {
                FileUtils.deleteFile(backdir);
            }
            backdir.mkdirs();

            JSONArray tpinfos = UserWorkArea.getUserWorkArea().getAllTimeperiod();
            // For each existing period, its JSON and database are exported to the backup folder,
            // then its row is deleted from pipsdb_overtp.timeperiod and its database dropped; the
            // results of these statements are not checked.
            for (int i = 0; tpinfos != null && i < tpinfos.length(); i++) {
                JSONObject tpdata = tpinfos.optJSONObject(i);
                String dbname = tpdata.getString("id");
                String tpfilename = backdir.getAbsolutePath() + Utils.FILE_SEPARATOR + "timeperiod" + "_"
                        + dbname + ".json";
                FileUtils.setDataToFile(tpfilename, tpdata.toString(4));
                String sql = "export to " + backdir.getAbsolutePath() + " from " + dbname + ".*";
                sqlservice.execute(sql);
                sql = "delete from pipsdb_overtp.timeperiod where id='" + dbname + "'";
                sqlservice.execute(sql);
                sql = " drop database " + dbname;
                sqlservice.execute(sql);
            }


            // Only files matching timeperiod_*.json drive the restore, and total and the
            // percentages come from their count.
            File[] tpdatas = FileUtils.getFiles(tmpdir.getAbsolutePath(), "timeperiod_*.json");
            total = tpdatas.length;
            for (int i = 0; i < total; i++) {
                current = i;
                String tpjson = FileUtils.getDataFromFile(tpdatas[i].getAbsolutePath());
                // An empty or unreadable file is logged and skipped, and the other periods are
                // still restored.
                if (tpjson == null || tpjson.length() == 0) {
                    retmsg.append(tpdatas[i]).append(" 时间阶段信息恢复失败,时间阶段信息文件不操作！").append("\n");
                    updateTaskInfo(current * 100 / total, tpdatas[i] + " 时间阶段信息恢复失败,时间阶段信息文件不操作！");
                } else {
                    JSONObject tpdata = new JSONObject(tpjson);
                    // Restored periods are reassigned to the current user, whatever uid the
                    // archive held.
                    tpdata.put("uid", uid);
                    // Each restored period gets a fresh database name from a new ObjectId;
                    // olddbname keeps the archived id, which names the folder the import reads.
                    String dbname = (new ObjectId()).toStringMongod();
                    String olddbname = tpdata.optString("id");
                    tpdata.put("id", dbname);
                    JSONObject ret = sqlservice.save("pipsdb_overtp.timeperiod", tpdata);
                    // Any returncode other than 1 means the row was not saved, so no database is
                    // imported for it.
                    if (ret.optInt("returncode") != 1) {
                        retmsg.append(tpdatas[i].getName()).append(" 时间阶段信息恢复失败！").append("\n");
                        updateTaskInfo(current * 100 / total,
                                tpdatas[i].getName() + " 时间阶段信息恢复失败！");
                        continue;
                    }

                    String sql = "import to " + dbname + " from " + tmpdir.getAbsolutePath() + Utils.FILE_SEPARATOR
                            + olddbname;
                    ret = sqlservice.execute(sql);
                    ret = ret.getJSONArray("result").getJSONObject(0);

                    String message = "恢复<" + tpdata.getString("name") + ">完成\n" + ret.getString("returnmsg")
                            + "\n";
                    updateTaskInfo(current * 100 / total, message.toString());

                    // The callback is cleared here and not set again, so imports of later periods
                    // in this loop also run without progress callbacks.
                    sqlservice.setCallBack(null);
                    // Several statements are joined with ";\n" and sent in one execute: a
                    // full-text index on infosnippet mainstruct.dcontent and an index on islist
                    // localtitle.
                    sql = "create index " + dbname + "_" + "infosnippet" + " on " + dbname + "."
                            + "infosnippet" + " (" + "mainstruct"
                            + "." + "dcontent" + ":fulltext);\n";
                    sql += "create index " + dbname + "_" + "islist" + " on " + dbname + "."
                            + "islist" + " (localtitle:1);\n";
                    // Only a period flagged current also gets issemantic, isrelation and
                    // relationval->status set to true.
                    if (tpdata.optBoolean("current")) {
                        sql += "update " + dbname + "." + "islist" + " set issemantic = true, isrelation=true;\n";
                        sql += "update " + dbname + "." + "infosnippet" + " set "
                                + "relationval" + "->" + "status" + " = true;\n";
                    }
                    sqlservice.execute(sql);
                }
            }
            sqlservice = null;
            // Both temp folders are deleted only after every period was restored, so the "_bak"
            // copy stays available to the catch block until then.
            FileUtils.deleteFile(backdir);

            FileUtils.deleteFile(tmpdir);
            current = total;
            String message = "恢复<" + userinfo.optString("uname") + ">完成！\n";
            updateTaskInfo(100.0, message);
            // Reloads the user's periods from storage, so the work area buffer shows the new ids.
            JSONArray timeperiods = TimeperiodManager.getInstance().lookTimeperiodsByUserId(uid);
            UserWorkArea.getUserWorkArea().setBuffers("timeperiod", timeperiods);
        } catch (Exception ex) {
            try {

                // The rollback runs only if the restore threw, and it uses an SQL service with no
                // callback set.
                SQLService sqlservice = SQLService.getDao();
                sqlservice.setDataKey(UserWorkArea.getUserWorkArea().getDataKey());

                //将现有时间阶段信息恢复
                File backdir = new File(Utils.TEMP_DIR + Utils.FILE_SEPARATOR + userinfo.optString("lname") + "_bak");
                // Without the "_bak" folder there is nothing to roll back to, so only the temp
                // folder is cleared.
                if (backdir.exists()) {
                    JSONArray timeperiods = TimeperiodManager.getInstance().lookTimeperiodsByUserId(uid);
                    for (int i = 0; timeperiods != null && i < timeperiods.length(); i++) {
                        JSONObject tpdata = timeperiods.optJSONObject(i);
                        String dbname = tpdata.optString("id");
                        // Drops every period the user now owns, including any restored before the
                        // failure, before reloading the saved copies.
                        String sql = "delete from pipsdb_overtp.timeperiod where id='" + dbname + "'";
                        sqlservice.execute(sql);
                        sql = " drop database " + dbname;
                        sqlservice.execute(sql);
                    }
                    // Saved copies keep their original ids, so each database is imported from the
                    // folder named after that id and gets the same two indexes; the current-flag
                    // updates are not repeated.
                    File[] tpdatas = FileUtils.getFiles(backdir.getAbsolutePath(), "timeperiod_*.json");
                    for (int i = 0; i < tpdatas.length; i++) {// 恢复备份的时间阶段信息
                        String tpjson = FileUtils.getDataFromFile(tpdatas[i].getAbsolutePath());
                        if (tpjson == null || tpjson.length() == 0) {
                            continue;
                        }
                        JSONObject tpdata = new JSONObject(tpjson);
                        String dbname = tpdata.getString("id");
                        // A copy whose row fails to save is skipped without importing its data.
                        JSONObject ret = sqlservice.save("pipsdb_overtp.timeperiod", tpdata);
                        if (ret.optInt("returncode") != 1) {
                            continue;
                        }
                        String sql = "import to " + dbname + " from " + backdir.getAbsolutePath() + Utils.FILE_SEPARATOR
                                + dbname;
                        sqlservice.execute(sql);
                        sql = "create index " + dbname + "_" + "infosnippet" + " on " + dbname + "."
                                + "infosnippet" + " (" + "mainstruct"
                                + "." + "dcontent" + ":fulltext);\n";
                        sql += "create index " + dbname + "_" + "islist" + " on " + dbname + "."
                                + "islist" + " (localtitle:1);\n";
                        sqlservice.execute(sql);
                    }

                    FileUtils.deleteFile(backdir);
                    timeperiods = TimeperiodManager.getInstance().lookTimeperiodsByUserId(uid);
                    UserWorkArea.getUserWorkArea().setBuffers("timeperiod", timeperiods);
                }
                sqlservice = null;


                File tmpdir = new File(Utils.TEMP_DIR + Utils.FILE_SEPARATOR + userinfo.optString("lname"));
                if (tmpdir.exists()) {
                    FileUtils.deleteFile(tmpdir);
                }
                updateTaskInfo(100.0, OriLog.logStack(ex));
            } catch (Exception ex1) {
                // If the rollback itself throws, both stack traces are logged and sent as the
                // final result.
                String detail = OriLog.logStack(ex1);
                OriLog.getLogger(getClass()).error(detail);
                try {
                    updateTaskInfo(100.0, OriLog.logStack(ex) + "\n" + detail);
                } catch (Exception ex2) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex2));
                }
            }

        }
    }

    /**
     * Finishes the task at once with a not-implemented message, and no data is touched.
     */
    private void replication() {
        try {
            updateTaskInfo(100.0, "信息库复制功能未考虑清楚，暂时不实现！");
        } catch (Exception ex) {
        }
    }

    /**
     * Called by SQLService while a statement runs; info that is not a JSONObject is ignored, and
     * true is returned in every case.
     */
    public boolean callback(Object info) {
        if (info instanceof JSONObject) {
            try {
                // The statement's returncode is read as its own percentage.
                double percent = ((JSONObject) info).getDouble("returncode");
                String msg = ((JSONObject) info).getString("returnmsg");
                // Maps the statement's percentage into the current period's share: returncode 50
                // with current 1 of total 4 gives 50 * 1 / 4 - 0.1 = 12.4. The 0.1 keeps a zero
                // product off the start branch of updateTaskInfo, so stime is not reset.
                updateTaskInfo(percent * current / total - 0.1, msg);
            } catch (Exception ex) {
            }
            return true;
        }
        return true;
    }
}
