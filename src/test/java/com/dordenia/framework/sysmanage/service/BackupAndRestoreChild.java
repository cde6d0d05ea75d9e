package com.dordenia.framework.sysmanage.service;

import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;

/**
 * The desktop's part of a backup or restore, run in its own JVM because it ends the JVM with the
 * exit code: "backup dir" as the logged-in user 张三 (the settings page), "restore file" with no
 * user (the first-run 恢复 choice).
 */
public class BackupAndRestoreChild {

	public static void main(String[] args) {
		if (args[0].equals("backup")) {
			DordeniaUser user = new DordeniaUser();
			user.setId("u1");
			user.setUname("张三");
			DordeniaSystem.getInstance().setUser(user);
			BackupAndRestoreService.getInstance().setBackupDir(args[1]);
			BackupAndRestoreService.getInstance().startBackup();
		} else {
			BackupAndRestoreService.getInstance().setRestoreFile(args[1]);
			BackupAndRestoreService.getInstance().startRestore();
		}
	}
}
