/*
 * Maps a file extension to the first tool that FileTypeUtil lists for it.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.util.List;

/**
 * 文件类型工具
 */
public class FileHelper {

	/**
	 * 打开该扩展名的文件所用的工具类型(取登记的第一个)；不支持的扩展名为null
	 */
	public static String getFileTypeByName(String ext) {
		if (ext == null || ext.trim().isEmpty()) {
			return null;
		}
		// The extension is trimmed and lowercased first, so " PDF " and "pdf" look up the same
		// entry.
		List<String> tools = FileTypeUtil.getInstance().getTools(ext.trim().toLowerCase());
		if (tools == null || tools.isEmpty()) {
			return null;
		}
		return tools.get(0);
	}
}
