package com.dordenia.framework.utils;

import java.net.URL;
import java.util.UUID;

import org.apache.log4j.Logger;

import com.dordenia.platform.util.log.OriLog;

/**
 * 框架公用的工具方法。
 */
public class DordeniaUtil {

	private static Logger logger = OriLog.getLogger(DordeniaUtil.class);

	/**
	 * Makes a library jar named in /Registry.xml available before its classes are loaded. Since
	 * JDK 9 the application class loader is no URLClassLoader and cannot take jars at run time,
	 * so every jar is put on the classpath at start and nothing is added here; a lib that names
	 * no file therefore does not stop its classes from loading.
	 */
	public static void addURL(URL url) {
		logger.debug("lib " + url + " is loaded from the classpath");
	}

	/**
	 * @return 新的全局唯一编号
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * @return 新的全局数据编号（使用、分享等记录跨设备同步时的标识）
	 */
	public static String createGlobalID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 按名称取图标文件名：名称的Base64（UTF-8）加"/"，其中的+、/、=换成g，再转小写
	 */
	public static String translateBase64(String name) {
		String ret = java.util.Base64.getEncoder().encodeToString(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "/";
		return ret.replaceAll("[\\+/=]", "g").toLowerCase();
	}
}
