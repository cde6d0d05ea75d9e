/*
 * Runs a database backup or restore from a settings page and reports its progress to listeners
 * through model-change events. The constructor decides whether editing is allowed from the
 * session's time period and prepares a default backup file under the user directory.
 * startBackupThread and startRecoverThread fire "start" and "update", then request a task id; with
 * an id they schedule a Timer that polls the task through touchProgressBar, and without one they
 * fire "error". Each poll updates percent and message and fires "update"; status 3 stops the
 * timer, re-links the session after a restore, and fires "completed". The check and validate
 * methods vet user-entered paths and names.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.app.explorer.percept.event.ModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.utils.SysManagerServiceProcessor;
import com.dordenia.platform.util.Utils;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 数据库操作页面模型类
 */
public class PipsOperationPageModel extends OBaseSettingModel {

    /**
     * Last progress value shown; reset to 0 when an operation starts and only replaced when the
     * task reports a positive value.
     */
    private int percent;

    private String msg;

    private String backupPath;

    /**
     * Path the backup writes to; setBackupPath and setBackupName do not rebuild it, so
     * setBackupFullPath must be called for the backup to use another file.
     */
    private String backupFullPath;

    private String backupName;

    private String recoverPath;

    private boolean canEdit;

    /**
     * A new Timer and Rotator are made per operation and dropped when the task reaches status 3.
     */
    private Timer timer;

    private Rotator rotator;

    /**
     * Id of the running task; touchProgressBar returns at once while it is null.
     */
    private String taskid;

    /**
     * Chooses the progress message and whether completion re-links the session to the active time
     * period.
     */
    private boolean isRecover;

    public PipsOperationPageModel() {

        TimePeriod curctp = DordeniaSystem.getInstance().getTimePeriod();
        // Editing is allowed only when a time period exists and is both current and active.
        if (curctp == null || !curctp.isCurrent() || !curctp.isActive()) {
            canEdit = false;
        } else {
            canEdit = true;
        }

        backupPath = Utils.USER_DIR + Utils.FILE_SEPARATOR + "backup";
        backupName = getDefaultBackupName();
        backupFullPath = backupPath + Utils.FILE_SEPARATOR + backupName;
    }

    /**
     * 开启备份数据线程
     */
    public void  startBackupThread() {

        setMsg(adapter.getLocalString("Setting_PipsOperationPageModel_Start_Database_Backup"));
        this.fireModelChanged(new ModelChangeEvent(this, "start"));

        setPercent(0);
        this.fireModelChanged(new ModelChangeEvent(this, "update"));

        // Set before the task starts so the first poll already picks the right message and
        // completion path.
        isRecover = false;
        taskid = OISEditorProcessor.pipsBackup("",backupFullPath);
        // A null or empty id counts as failure: "error" is fired and no timer is scheduled, so no
        // "completed" follows.
        if(taskid == null || taskid.isEmpty()) {
            setMsg(adapter.getLocalString("Setting_PipsOperationPageModel_Backup_Fail_And_Try_Again_Later"));
            this.fireModelChanged(new ModelChangeEvent(this, "error"));
        } else {
            timer = new Timer();
            rotator = new Rotator();
            // First poll after 100 ms, then every 100 ms; polls and the events they fire run on
            // the Timer's background thread, not the caller's.
            timer.schedule(rotator,100, 100);
        }
    }

    /**
     * 开启恢复数据库线程
     */
    public void startRecoverThread() {

        setMsg(adapter.getLocalString("Setting_PipsOperationPageModel_Start_Database_Recover"));
        this.fireModelChanged(new ModelChangeEvent(this, "start"));

        setPercent(0);
        this.fireModelChanged(new ModelChangeEvent(this, "update"));

        isRecover = true;
        // recoverPath must be set beforehand, for example after checkRecoverPath returned no
        // error.
        taskid = OISEditorProcessor.pipsRecover(recoverPath);
        if(taskid == null || taskid.isEmpty()) {
            setMsg(adapter.getLocalString("Setting_PipsOperationPageModel_Recover_Fail_And_Try_Again_Later"));
            this.fireModelChanged(new ModelChangeEvent(this, "error"));
        } else {
            timer = new Timer();
            rotator = new Rotator();
            timer.schedule(rotator,100, 100);
        }
    }

    /**
     * Timer task that forwards every tick to touchProgressBar of the enclosing model.
     */
    class Rotator extends TimerTask {

        @Override
        public void run(){
            touchProgressBar();
        }
    }

    /**
     * 检查进度条进度
     */
    private void touchProgressBar() {

        if(taskid == null) {
            return;
        }

        TaskData taskdata = OISEditorProcessor.getSystemTasks(taskid);
        // Progress is truncated to int, e.g. 42.7 becomes 42.
        int prog = (int) taskdata.getProgress();
        int status = taskdata.getStatus();

        // A zero reading keeps the previous percent, though the message below still shows the raw
        // value.
        if(prog > 0) {
            setPercent(prog);
        }

        if(isRecover) {
            setMsg(String.format(adapter.getLocalString("Setting_PipsOperationPageModel_Ongoing_Datadase_Recovery"),String.valueOf(prog)));
        } else {
            setMsg(String.format(adapter.getLocalString("Setting_PipsOperationPageModel_Ongoing_Datadase_Backup"),String.valueOf(prog)));
        }


        this.fireModelChanged(new ModelChangeEvent(this, "update"));

        // Only status 3 ends polling; any other status leaves the timer running for the next tick.
        if(status == 3) {

            // Cancelling from inside the running task stops further ticks.
            timer.cancel();
            timer = null;
            rotator = null;

            if(isRecover) {

                // After a restore the active time period is fetched again and installed as the
                // session's time period.
                TimePeriod activetp = OISEditorProcessor.getActiveTimeperiod();

                //设置新的数据链接
                DordeniaSystem.getInstance().setTimePeriod(activetp);
                DordeniaUser user = DordeniaSystem.getInstance().getUser();
                // The user record is written back only when its stored active period differs from
                // the new one.
                if (!user.getActivetp().equals(activetp.getTpid())) {
                    user.setActivetp(activetp.getTpid());
                    SysManagerServiceProcessor.getInstance().updateUserInfo(user);
                }

                PipsUser plu = DordeniaSystem.getInstance().getPipsUser();
                // Logs in again with the stored login name and password so later calls use the
                // restored data.
                OISEditorProcessor.userLogin(plu.getLoginname(), user.getPwd());
            }

            this.fireModelChanged(new ModelChangeEvent(this, "completed"));
        }
    }

    /**
     * 获取默认的备份文件名
     */
    public String getDefaultBackupName() {

        // Login name plus minute-precision timestamp, so two calls in the same minute give the
        // same name.
        String defname = DordeniaSystem.getInstance().getUser().getLname() + "_"
                + OriDate.formatDate(new Date(), "yyyyMMdd_HHmm") + ".ori";

        return defname;
    }

    /**
     * 校验备份文件名
     */
    public String validateBackupName(String backname){

        String retname = null;

        // A blank name falls back to the default; otherwise the trimmed name is kept only if it
        // has a dot, is at least 5 characters and ends with ".ori", e.g. " db.ori " gives "db.ori"
        // while ".ori" (length 4) gives the default.
        if(backname == null || backname.trim().isEmpty()) {
            retname = getDefaultBackupName();
        } else {
            backname = backname.trim();
            if(backname.indexOf('.') == -1) {
                retname = getDefaultBackupName();
            } else if(backname.length() < 5) {
                retname = getDefaultBackupName();
            } else if(!backname.endsWith(".ori")) {
                retname = getDefaultBackupName();
            } else {
                retname = backname;
            }
        }

        return retname;
    }

    /**
     * 校验备份文件路径
     */
    public String checkBackupPath(String path) {

        // An empty result means no error; otherwise it holds the localized message to show.
        String errmsg = "";

        if(path == null || path.isEmpty()) {
            errmsg = adapter.getLocalString("Setting_PipsOperationPageModel_Choose_Backup_Path_Please");
        } else if(!path.endsWith(".ori")) {
            errmsg = adapter.getLocalString("Setting_PipsOperationPageModel_Backup_Filename_Must_Ori_Format");
        }

        return errmsg;
    }

    public String checkRecoverPath(String path) {

        String errmsg = "";

        if(path == null || path.isEmpty()) {
            errmsg = adapter.getLocalString("Setting_PipsOperationPageModel_Choose_Recover_File_Please");
        } else if(!path.endsWith(".ori")) {
            errmsg = adapter.getLocalString("Setting_PipsOperationPageModel_Recover_Filename_Must_Ori_Format");
        } else {
            // Unlike the backup check, a restore source must already exist on disk.
            File file = new File(path);
            if(file == null || !file.exists()) {
                errmsg = adapter.getLocalString("Setting_PipsOperationPageModel_Recover_File_Not_Exist");
            }
        }

        return errmsg;
    }


    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public String getRecoverPath() {
        return recoverPath;
    }

    public void setRecoverPath(String recoverPath) {
        this.recoverPath = recoverPath;
    }

    public String getBackupName() {
        return backupName;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean canEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getBackupFullPath() {
        return backupFullPath;
    }

    public void setBackupFullPath(String backupFullPath) {
        this.backupFullPath = backupFullPath;
    }
}
