/*
 * Small file helpers: whole-file UTF-8 text reads and writes, access to files under the config
 * directory relative to the working directory, glob listing and recursive delete. Failures are
 * logged and turned into null or false rather than thrown.
 */
package com.dordenia.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import com.dordenia.platform.util.log.OriLog;

/**
 * 文本文件读写、配置目录（运行目录下的config）中文件的读取、按通配符列文件、递归删除。
 */
public class FileUtils {

	private static Logger logger = OriLog.getLogger(FileUtils.class);

	/** 配置文件目录，相对运行目录 */
	private static final String CONFIG_DIR = "config";

	/** 读出整个文本文件（UTF-8）；文件不存在或读不出时返回null */
	public static String getDataFromFile(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			// Reads all bytes at once, so the whole file is held in memory.
			String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// 去掉UTF-8文件头的BOM
			if (data.startsWith("\uFEFF")) {
				data = data.substring(1);
			}
			return data;
		} catch (IOException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/** 读出config目录下的文本文件，rel为相对config的路径；不存在时返回null */
	public static String getConfigData(String rel) {
		// rel is resolved against config in the current working directory, so the result depends
		// on where the program was started.
		return getDataFromFile(new File(CONFIG_DIR, rel).getPath());
	}

	/** 打开config目录下的文件；不存在时返回null */
	public static InputStream getConfig(String rel) {
		File file = new File(CONFIG_DIR, rel);
		if (!file.isFile()) {
			return null;
		}
		try {
			// The caller owns the returned stream and has to close it.
			return new FileInputStream(file);
		} catch (IOException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/** 把文本写入文件（UTF-8，覆盖），需要时先建上级目录；失败时记日志 */
	public static void setDataToFile(String path, String data) {
		try {
			File file = new File(path);
			// The absolute form is used so that a bare file name still has a parent directory to
			// create.
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			// A null text writes an empty file.
			Files.write(file.toPath(), (data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/** 删除文件；是目录时连同其中的内容一起删除 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles returns null for a plain file, so the recursion stops there; the result is
		// only this file's own delete, and for a directory it fails if any child was not deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/** 目录dir中文件名合乎通配符glob（如 "is_*.xml"）的文件，按名排序；目录不存在时为空数组 */
	public static File[] getFiles(String dir, String glob) {
		File folder = new File(dir);
		File[] files = folder.listFiles();
		if (files == null) {
			return new File[0];
		}
		// The glob is matched against the file name alone, and directories are left out.
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
		List<File> list = new ArrayList<File>();
		for (File f : files) {
			if (f.isFile() && matcher.matches(f.toPath().getFileName())) {
				list.add(f);
			}
		}
		File[] ret = list.toArray(new File[list.size()]);
		// Files are ordered by comparing path strings, which is case-sensitive on Unix and not on
		// Windows.
		Arrays.sort(ret);
		return ret;
	}
}
