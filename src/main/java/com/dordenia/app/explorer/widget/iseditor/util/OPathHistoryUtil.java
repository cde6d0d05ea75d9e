/*
 * Stores per-key lists of strings as UTF-8 text files in the history directory, one entry per
 * line. Reading and writing are both static synchronized on the class, so a read never overlaps a
 * write for any key. Neither method throws: I/O failures are only logged, and a failed read
 * returns an empty list.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 路径选择历史：每个键一个文本文件（&lt;用户目录&gt;/history/&lt;键&gt;.txt），一行一条
 */
public class OPathHistoryUtil {

	private static Logger log = OriLog.getLogger(OPathHistoryUtil.class);

	public static String HISTORY_DIR = Utils.USER_DIR + File.separator + "history";

	private static File fileOf(String key) {
		return new File(HISTORY_DIR, key + ".txt");
	}

	/**
	 * Blank lines are dropped and the rest are trimmed, so a stored "  a  " comes back as "a". A
	 * missing file, or a directory at that path, gives an empty list.
	 */
	public static synchronized List<String> readRecordsToFile(String key) {
		List<String> ret = new ArrayList<String>();
		File file = fileOf(key);
		if (!file.isFile()) {
			return ret;
		}
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					ret.add(line.trim());
				}
			}
		} catch (IOException ex) {
			log.error("read path history " + key + " failed", ex);
		}
		return ret;
	}

	public static synchronized void writeRecordsToFile(List<String> records, String key) {
		File file = fileOf(key);
		// Creates the history directory on the first write. The boolean result is ignored, and a
		// failure shows up as the IOException below.
		file.getParentFile().mkdirs();
		try {
			// A null list writes an empty file, and Files.write truncates any earlier records for
			// the key.
			Files.write(file.toPath(), records == null ? new ArrayList<String>() : records, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			log.error("write path history " + key + " failed", ex);
		}
	}
}
