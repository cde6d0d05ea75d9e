package com.dordenia.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import com.dordenia.platform.util.log.OriLog;

/**
 * 系统配置参数，读自运行目录下的 config/sysconfig.properties（UTF-8）。
 */
public class SysConfig {

	/** 配置文件路径，相对运行目录 */
	private static final String CONFIG_FILE = "config" + File.separator + "sysconfig.properties";

	private static Properties props;

	private static synchronized Properties getProperties() {
		if (props == null) {
			Properties p = new Properties();
			File file = new File(CONFIG_FILE);
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					p.load(new InputStreamReader(in, "UTF-8"));
				} catch (Exception ex) {
					OriLog.getLogger(SysConfig.class).error(OriLog.logStack(ex));
				}
			}
			props = p;
		}
		return props;
	}

	/** 参数值；文件或参数不存在时返回null */
	public static String getParamter(String key) {
		String val = getProperties().getProperty(key);
		return val == null ? null : val.trim();
	}

	/** 改变参数的值，只在本次运行中有效，不写回文件 */
	public static void setParamter(String key, String value) {
		getProperties().setProperty(key, value);
	}
}
