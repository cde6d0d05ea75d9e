/*
 * Backs a backup-and-restore settings page: it holds the backup directory and the file to restore,
 * checks the restore path, and passes both to the BackupAndRestoreService singleton to start work.
 * The constructor decides once, from the current TimePeriod, whether backup parameters may be
 * edited. It also derives a default backup name and full path from the user directory and the
 * user's login name. Check methods return a localized message from the inherited adapter, or an
 * empty string when the input passes.
 */
package com.dordenia.app.setting.model;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysmanage.service.BackupAndRestoreService;
import com.dordenia.platform.util.Utils;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.util.Date;

public class PipsOperationPageModel extends OBaseSettingModel {

    public static final String BACKUP_EXTENTION_NAME = ".cybak";
    private String backupPath;
    @Deprecated
    private String backupName;//自动生成的备份文件名
    @Deprecated
    private String backupFullPath;//完整的备份文件路径
    private String msg;//错误消息
    private String recoverPath;//还原文件的绝对路径
    private boolean canEdit;//是否可以编辑运行备份参数
    BackupAndRestoreService backupAndRestoreService;//备份恢复的后台服务

    public PipsOperationPageModel() {
        TimePeriod timePeriod = DordeniaSystem.getInstance().getTimePeriod();
        // Editing is allowed only when a time period exists and is both current and active; a null
        // period disables editing.
        if (timePeriod != null && timePeriod.isCurrent() && timePeriod.isActive()) {
            canEdit = true;
        } else {
            canEdit = false;
        }
        // backupFullPath is built from backupPath only here, so a later setBackupPath does not
        // update it.
        backupPath = Utils.USER_DIR + Utils.FILE_SEPARATOR + "backup";
        backupName = getDefaultBackupName();
        backupFullPath = backupPath + Utils.FILE_SEPARATOR + backupName;
        backupAndRestoreService = BackupAndRestoreService.getInstance();
    }

    /**
     * Hands the current backupPath to the service before starting, so the latest setBackupPath
     * value is the one used.
     */
    public void startBackup() {
        backupAndRestoreService.setBackupDir(backupPath);
        backupAndRestoreService.startBackup();
    }

    /**
     * recoverPath is passed exactly as stored, so a null or unchecked path reaches the service
     * unchanged; checkRecoverPath is the check this class offers for it.
     */
    public void startRecover() {
        backupAndRestoreService.setRestoreFile(recoverPath);
        backupAndRestoreService.startRestore();
    }

    @Deprecated
    public String getDefaultBackupName() {
        // Produces <login name>_<yyyyMMdd_HHmm>.cybak, so two calls within the same minute give
        // the same name.
        String name = DordeniaSystem.getInstance().getUser().getLname() + "_" +
                OriDate.formatDate(new Date(), "yyyyMMdd_HHmm") + BACKUP_EXTENTION_NAME;
        return name;
    }

    /**
     * 检查文件名是否合法。
     * 规则是：必须包含字符 . 文件名的最短为5个字符。文件名结尾为.cybak
     *
     * @param name 待检查的文件名
     * @return 如果合法的，则返回name。不合法的，则返回默认的名称
     */
    @Deprecated
    public String validateBackupName(String name) {
        // Checks run on the trimmed name: " data.cybak " returns "data.cybak", while "data.bak"
        // fails the suffix check and yields a default name.
        if (name == null || name.trim().isEmpty()) return getDefaultBackupName();
        name = name.trim();
        if (name.indexOf('.') == -1) {
            return getDefaultBackupName();
        }
        if (name.length() < 5) {
            return getDefaultBackupName();
        }
        if (!name.endsWith(BACKUP_EXTENTION_NAME)) {
            return getDefaultBackupName();
        }
        return name;
    }

    /**
     * 检查备份路径是否合法
     *
     * @param path 备份路径
     * @return 合法时返回空字符串，否则返回提示信息
     */
    @Deprecated
    public String checkBackupPath(String path) {
        String ret = "";
        // Only a null or empty path is rejected; any other string, including one naming a missing
        // directory, returns the empty string.
        if (path == null || path.isEmpty()) {
            ret = adapter.getLocalString("Setting_PipsOperationPageModel_Choose_Backup_Path_Please");


            return ret;
        }


        return ret;
    }

    /**
     * 检查恢复路径是否合法。
     * 1.必须是以.cybak结尾
     * 2.该文件必须存在
     *
     * @param path 还原文件路径
     * @return 合法时返回空字符串，否则返回提示信息
     */
    public String checkRecoverPath(String path) {
        String ret = "";
        // Checks run in order and the first failure wins: empty path, then a missing .cybak
        // suffix, then a file that does not exist. For example, "old.zip" gets the format message
        // without touching the file system.
        if (path == null || path.isEmpty()) {
            ret = adapter.getLocalString("Setting_PipsOperationPageModel_Choose_Recover_File_Please");


            return ret;
        }
        if (!path.endsWith(BACKUP_EXTENTION_NAME)) {
            ret = adapter.getLocalString("Setting_PipsOperationPageModel_Recover_Filename_Must_Ori_Format");


            return ret;
        }
        File file = new File(path);
        if (file == null || !file.exists()) {
            ret = adapter.getLocalString("Setting_PipsOperationPageModel_Recover_File_Not_Exist");


            return ret;
        }
        return ret;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Reports the value fixed in the constructor unless setCanEdit has replaced it.
     */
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
