/*
 * Turns a backup or restore request into a UTF-8 properties file, then calls the system exit with
 * a distinct code. Callers set backupDir or restoreFile first. startBackup writes
 * backup_config.txt with the data folder as srcpath and a dated file under backupDir as destpath.
 * startRestore writes restore_config.txt with the chosen file as srcpath and the data folder as
 * destpath. Both record the level and the current user id, falling back to 111111 when no user is
 * set, and any failure is logged and skips the exit call.
 */
package com.dordenia.framework.sysmanage.manager;

import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysmanage.constants.BackupAndRestoreConstants;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 备份与还原控制类
 */
public class BackupAndRestoreManager {

    private static Logger logger = OriLog.getLogger(BackupAndRestoreManager.class);

    /**
     * Target folder for backups; startBackup overwrites it with the full destination file path, so
     * it must be set again before another backup.
     */
    private String backupDir;

    /**
     * Backup file to restore from; it must be non-null, since Properties rejects null values and
     * the restore then stops at the logged exception.
     */
    private String restoreFile;

    public String getBackupDir() {
        return backupDir;
    }

    public void setBackupDir(String backupDir) {
        this.backupDir = backupDir;
    }

    public String getRestoreFile() {
        return restoreFile;
    }

    public void setRestoreFile(String restoreFile) {
        this.restoreFile = restoreFile;
    }

    /**
     * 发送开始备份系统的指令
     */
    public void startBackup() {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(
                    BackupAndRestoreConstants.config_backup));
            OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");

            Properties property = new Properties();
            property.setProperty("level", "user");
            property.setProperty("srcpath", getDataSrcPath());
            String userid = "111111";
            if (DordeniaSystem.getInstance().getUser() != null) {
                userid = DordeniaSystem.getInstance().getUser().getId();
            }
            property.setProperty("userid", userid);
            //目录末尾补上分隔符，再追加备份文件名
            if (!backupDir.endsWith(File.separator)) {
                backupDir = backupDir + File.separator;
            }
            // Example: backupDir "/backups" becomes "/backups/" and then
            // "/backups/<uname>_慧影系统备份文件_<yyyyMMdd>.cybak".
            backupDir = backupDir + createBackupFileName();
            property.setProperty("destpath", backupDir);
            // Properties.store flushes the writer, so the file holds its content before exit is
            // called; backslashes and colons in paths are escaped in the output.
            property.store(osw, "backup-config");

            DordeniaSystem.getInstance().exit(2207);

        } catch (Exception e1) {
            logger.error(OriLog.logStack(e1));
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
    }

    /**
     * 创建备份备份文件名
     * @return 备份文件名
     */
    private String createBackupFileName() {
        //姓名_慧影系统备份文件_日期.cybak
        String name = "111111";
        if (DordeniaSystem.getInstance().getUser() != null) {
            name = DordeniaSystem.getInstance().getUser().getUname();
        }
        // The date part has day precision, so two backups by the same user on one day get the same
        // name.
        String date = OriDate.formatDate(new Date(), "yyyyMMdd");
        return name + "_慧影系统备份文件_" + date + ".cybak";
    }

    private String getDataSrcPath(){
        String path = BackupAndRestoreConstants.dir_datasrc;
        // The result is relative to the working directory.
        return String.format(path, DordeniaSystem.getInstance().getArch());
    }

    /**
     * 发送开始系统还原的指令
     */
    public void startRestore() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(BackupAndRestoreConstants.config_restore));
            OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");

            Properties property = new Properties();
            property.setProperty("level", "user");
            property.setProperty("srcpath", restoreFile);
            String userid = "111111";
            if (DordeniaSystem.getInstance().getUser() != null) {
                userid = DordeniaSystem.getInstance().getUser().getId();
            }
            property.setProperty("userid", userid);
            // Mirror of the backup config: the data folder is now the destination instead of the
            // source.
            property.setProperty("destpath", getDataSrcPath());
            property.store(osw, "restore-config");

            DordeniaSystem.getInstance().exit(2208);

        } catch (Exception e1) {
            logger.error(OriLog.logStack(e1));
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
    }
}
