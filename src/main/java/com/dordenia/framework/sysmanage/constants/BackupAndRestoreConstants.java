/*
 * Holds the backup and restore config file names and the relative data folder those configs point
 * at.
 */
package com.dordenia.framework.sysmanage.constants;

/**
 * 备份与还原常量设置类
 */
public class BackupAndRestoreConstants {
    public static final String config_backup = "backup_config.txt";

    public static final String config_restore = "restore_config.txt";

    //数据库文件夹相对路径（数据库替身的数据目录）
    public static final String dir_datasrc = "data/mongo";
}
