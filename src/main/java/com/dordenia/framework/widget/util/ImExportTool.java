/*
 * Reads and writes named lists of lines as UTF-8 text files; both methods catch and log every
 * exception, so callers never see an I/O failure.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 按名称保存、读取一组记录(如文件选择窗口的历史路径)，每条一行，存于运行目录下 data/records/&lt;名称&gt;.txt
 */
public class ImExportTool {

	/**
	 * Relative path, resolved against the process's working directory.
	 */
	public static final String RECORD_DIR = "data" + File.separator + "records";

	private static File recordFile(String name) {
		return new File(RECORD_DIR, name + ".txt");
	}

	/**
	 * 读取记录；没有记录时为空列表
	 */
	public static List<String> readRecordsToFile(String name) {
		List<String> records = new ArrayList<String>();
		File file = recordFile(name);
		if (!file.isFile()) {
			return records;
		}
		// A read error is logged and an empty list returned, since all lines are read before any
		// is added.
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				// Blank lines are dropped.
				if (!line.isEmpty()) {
					records.add(line);
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(ImExportTool.class).error(OriLog.logStack(ex));
		}
		return records;
	}

	/**
	 * 以records替换该名称下的记录
	 */
	public static void writeRecordsToFile(List<String> records, String name) {
		File file = recordFile(name);
		try {
			// Creates data/records if it is missing; Files.write then truncates and overwrites any
			// existing file.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), records, StandardCharsets.UTF_8);
		} catch (Exception ex) {
			OriLog.getLogger(ImExportTool.class).error(OriLog.logStack(ex));
		}
	}
}
