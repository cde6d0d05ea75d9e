/*
 * Decides whether the internet is reachable by opening an HTTP connection to a configured or
 * default URL. Any HTTP reply means true; an exception means false, and the reason is logged.
 */
package com.dordenia.sysplat.common.web.core;

import com.dordenia.platform.util.SysConfig;
import com.dordenia.platform.util.log.OriLog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * 检查能否连上互联网：访问一个网址，有HTTP应答即为连通。网址是config/sysconfig.properties的
 * InternetCheckUrl，没有设置时访问百度。
 */
public class ConnectionChecker {

	private static Logger log = OriLog.getLogger(ConnectionChecker.class);

	/** 网址的设置项 */
	public static final String URL_KEY = "InternetCheckUrl";

	private static final String DEFAULT_URL = "http://www.baidu.com";

	/** 连接和读取的超时（毫秒） */
	private static final int TIMEOUT = 7000;

	public static boolean isInternetReachable() {
		String address = SysConfig.getParamter(URL_KEY);
		if (address == null || address.isEmpty()) {
			address = DEFAULT_URL;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status counts, including 404 or 500, because getResponseCode returns it without
			// throwing. An unknown host, a malformed URL, or no answer within 7000 ms throws and
			// gives false.
			conn.getResponseCode();
			return true;
		} catch (Exception ex) {
			log.error("无法连接" + address + "：" + ex.getMessage());
			return false;
		} finally {
			// Disconnecting in finally frees the connection on both the true and the false path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
