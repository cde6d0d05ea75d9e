/*
 * Appends one line per user action to a per-day file under "logs" in the working directory and
 * echoes it to standard output. Each call opens the file in append mode, writes one line and
 * closes it; the record methods synchronize per instance only.
 */
package com.dordenia.platform.util.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 记录用户操作日志,按天写入 logs/user_yyyy-MM-dd.log,
 * 每行格式:[时间] [模块名] [操作] [附加数据(可选)]
 */
public class UserLogger {

	public enum UserAction {
		loginDordenia, exitDordenia, openApp, closeApp, updateDordenia;
	}

	private static Logger logger = Logger.getLogger(UserLogger.class);
	private String moduleName;

	public UserLogger(String moduleName) {
		super();
		this.moduleName = moduleName;
	}

	public synchronized void record(UserAction action) {
		record(action, null);
	}

	public synchronized void record(UserAction action, String data) {
		File logdir = new File("logs");
		if (!logdir.exists()) {
			// mkdir's result is unchecked; a failure shows up later when the writer cannot be
			// opened.
			logdir.mkdir();
		}
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowStr = sdf.format(now);
		// The first ten characters of the "yyyy-MM-dd HH:mm:ss" timestamp are the date, so writing
		// moves to a new file when the date changes.
		String dateNowStr = nowStr.substring(0, 10);
		sdf = null;
		File file = new File(logdir, "user_" + dateNowStr + ".log");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				logger.error(ex);
			}
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file, true));
		} catch (IOException ex) {
			logger.error(ex);
			// If the file cannot be opened, the record is dropped after logging the error.
			return;
		}
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("[").append(nowStr).append("] [").append(moduleName).append("] [").append(action).append("]");
			// Null or empty data leaves out the fourth bracketed field.
			if (data != null && !data.isEmpty())
				builder.append(" [").append(data).append("]");
			String record = builder.toString();
			System.out.println(record);
			writer.write(record);
			writer.newLine();
		} catch (IOException ex) {
			logger.error(ex);
		}
		try {
			writer.close();
		} catch (IOException ex) {
			logger.error(ex);
		}
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
