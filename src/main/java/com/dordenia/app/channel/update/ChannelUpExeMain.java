/*
 * Runs data updates tied to a target version. The lazily created singleton's executeUpdate acts
 * only when the version equals VERSION_11083 exactly, logging it and constructing the matching
 * update object, and does nothing for any other version.
 */
package com.dordenia.app.channel.update;

import org.apache.log4j.Logger;

import com.dordenia.platform.util.log.OriLog;

/**
 * 沟通模块的升级任务：按升级到的版本号执行对应的数据调整。
 */
public class ChannelUpExeMain {

	/** 邮箱通道改名为email_域名的版本 */
	public static final String VERSION_11083 = "1.1.083_Release_20160331";

	private static final Logger logger = OriLog.getLogger(ChannelUpExeMain.class);

	private static ChannelUpExeMain inst = null;

	public static synchronized ChannelUpExeMain getInstance() {
		if (inst == null) {
			inst = new ChannelUpExeMain();
		}
		return inst;
	}

	public void executeUpdate(String version) {
		if (VERSION_11083.equals(version)) {
			logger.info("执行沟通模块升级：" + version);
			// The update happens by constructing the object; the instance itself is not kept.
			new Channel11083_Release_20160331();
		}
	}
}
