/*
 * Records one user action, then reads that day's file from the logs folder under the working
 * directory in the platform default charset, expecting user, action and target each in square
 * brackets.
 */
package com.dordenia.platform.util.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class OriLogTest {

	/** 用户操作日志按天写入 logs/user_<日期>.log */
	@Test
	void userLoggerAppendsToDailyFile() throws Exception {
		OriLog.getUserLogger("单元测试").record(UserLogger.UserAction.openApp, "OriSetting");
		File file = new File("logs", "user_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		String text = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
		assertTrue(text.contains("[单元测试] [openApp] [OriSetting]"));
	}
}
