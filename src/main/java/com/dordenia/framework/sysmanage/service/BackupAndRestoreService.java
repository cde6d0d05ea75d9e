/*
 * Lazily created, synchronized singleton that exposes the inherited backup and restore behaviour
 * and adds nothing besides getInstance.
 */
package com.dordenia.framework.sysmanage.service;

import com.dordenia.framework.sysmanage.manager.BackupAndRestoreManager;

/**
 * 备份与恢复服务：全程序共用的一个BackupAndRestoreManager
 */
public class BackupAndRestoreService extends BackupAndRestoreManager {

	private static BackupAndRestoreService inst;

	public static synchronized BackupAndRestoreService getInstance() {
		if (inst == null) {
			inst = new BackupAndRestoreService();
		}
		return inst;
	}
}
