/*
 * Reports the OS version from the native library and how many bits the JVM uses, from system
 * properties.
 */
package com.dordenia.sysplat.common.tool.os;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

/**
 * 操作系统信息。
 */
public class OsTool {

	/**
	 * 操作系统名称和版本，由本地库给出
	 */
	public static String getOsVersion() {
		return new ONativeFunctions().GetOsVersion();
	}

	/**
	 * 运行的Java是多少位（32或64）
	 */
	public static String getOsBits() {
		String bits = System.getProperty("sun.arch.data.model");
		// Without a usable data model, os.arch decides: "amd64" ends in 64 and gives "64", while
		// "x86" gives "32".
		if (bits == null || bits.equals("unknown")) {
			bits = System.getProperty("os.arch").endsWith("64") ? "64" : "32";
		}
		return bits;
	}
}
