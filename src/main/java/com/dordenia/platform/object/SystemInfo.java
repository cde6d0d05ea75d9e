/*
 * A single shared instance answers parameter lookups: one name maps to the temp directory, created
 * on demand, and other names to Java system properties.
 */
package com.dordenia.platform.object;

import java.io.File;

import com.dordenia.platform.util.Utils;

/**
 * 系统运行参数。DordeniaTmpDir为程序的临时目录（运行目录下的temp，末尾不带分隔符）；
 * 其他名称取同名的Java系统属性。
 */
public class SystemInfo {

	private static final SystemInfo instance = new SystemInfo();

	private SystemInfo() {
	}

	public static SystemInfo getInstance() {
		return instance;
	}

	public String getSystemParamter(String name) {
		if ("DordeniaTmpDir".equals(name)) {
			File dir = new File(Utils.TEMP_DIR);
			// Runs on every lookup so the directory exists before its path is returned; mkdirs
			// does nothing when it already exists.
			dir.mkdirs();
			return dir.getPath();
		}
		return System.getProperty(name);
	}
}
