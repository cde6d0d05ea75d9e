package com.dordenia.sysplat.common.tool.io;

import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * 文件和图片的常用操作。
 */
public class OFileTool {

	private static Logger log = OriLog.getLogger(OFileTool.class);

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/** Windows文件名中不允许的字符 */
	private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

	/**
	 * 取文件的扩展名（不含“.”），如“d:\a\b.Doc”得“Doc”；没有扩展名时返回空串
	 */
	public static String getExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		if (dot <= sep || dot == filename.length() - 1) {
			return "";
		}
		return filename.substring(dot + 1);
	}

	/**
	 * 去掉文件名的扩展名，如“a.b.txt”得“a.b”；没有扩展名时原样返回
	 */
	public static String getFileNameNoEx(String filename) {
		if (filename == null) {
			return null;
		}
		String ext = getExtensionName(filename);
		if (ext.isEmpty()) {
			return filename;
		}
		return filename.substring(0, filename.length() - ext.length() - 1);
	}

	/**
	 * 文件的字节数，文件不存在时为0
	 */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0L;
		}
		File file = new File(path);
		return file.isFile() ? file.length() : 0L;
	}

	/**
	 * 把字节数写成便于阅读的文字，如512B、1.5KB、2.25MB（最多两位小数）
	 */
	public static String longToFileSize(long size) {
		if (size < 1024) {
			return size + SIZE_UNITS[0];
		}
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + SIZE_UNITS[unit];
	}

	/**
	 * 复制文件，目标已存在时覆盖，缺少的上级目录会建好
	 */
	public static void copyFile(File src, File dest) throws IOException {
		File parent = dest.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * 图片转为PNG字节，图片为null或写出失败时返回null
	 */
	public static byte[] imageToBytes(BufferedImage image) {
		if (image == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 字节转为图片，不是可识别的图片时返回null
	 */
	public static BufferedImage bytesToImage(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 删除目录及其下所有内容（是文件时删除该文件）；路径上已没有东西时返回true
	 */
	public static boolean deleteDirectory(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		delete(file);
		return !file.exists();
	}

	/**
	 * 删除一个文件；路径上已没有东西时返回true
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
		return !file.exists();
	}

	/**
	 * 读出文本文件（txt、html）的全部文字：按UTF-8读（去掉BOM），不是UTF-8时按GBK读。
	 * 读不到时返回空串。
	 */
	public static String getPlainTxtContent(String path) {
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			int start = 0;
			if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
				start = 3;
			}
			ByteBuffer buf = ByteBuffer.wrap(data, start, data.length - start);
			try {
				return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(buf).toString();
			} catch (CharacterCodingException ex) {
				return new String(data, Charset.forName("GBK"));
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return "";
		}
	}

	/**
	 * 去掉Windows文件名中不允许的字符（\ / : * ? " &lt; &gt; |及控制字符）
	 */
	public static String filterIllegalCharForWindows(String filename) {
		if (filename == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(filename.length());
		for (int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			if (c >= 0x20 && ILLEGAL_CHARS.indexOf(c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
