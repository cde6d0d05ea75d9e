/*
 * Registers binary content with FileExchange under a freshly generated ObjectId string, which
 * serves both as the context variable name and as the base of the file name. The id's bytes are
 * returned for storing in a record field.
 */
package com.dordenia.platform.object;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;

/**
 * 把二进制内容放进FileExchange，返回它的新标识（24位十六进制字符的字节）。
 * 记录字段里存这个标识，保存记录时数据服务再按标识取出内容。
 */
public class BinaryObject {

	/** 文件filePath的内容；dformat为扩展名（空时取文件自己的）。文件不存在时返回null */
	public static byte[] saveBinaryDataToCache(String filePath, String dformat) {
		File file = new File(filePath);
		if (!file.isFile()) {
			OriLog.getLogger(BinaryObject.class).error("文件不存在：" + filePath);
			return null;
		}
		// An extension given by the caller wins over one derived from the path.
		String ext = (dformat == null || dformat.length() == 0) ? Utils.getApplication(filePath) : dformat;
		String id = new ObjectId().toStringMongod();
		// The file itself is registered, not a copy, so it has to stay in place until the content
		// is consumed.
		FileExchange.getInstance().setContextVariable(id, new StreamData(file, fileName(id, ext)));
		// The id is hex, so its bytes are the same in any ASCII-compatible default charset.
		return id.getBytes();
	}

	/** 流的全部内容（读完关闭）；ext为扩展名。读取失败时返回null */
	public static byte[] saveBinaryDataToCache(InputStream in, String ext) {
		try {
			String id = new ObjectId().toStringMongod();
			// StreamData reads the whole stream into memory and closes it; a read failure is
			// logged and gives null.
			FileExchange.getInstance().setContextVariable(id, new StreamData(in, fileName(id, ext)));
			return id.getBytes();
		} catch (Exception ex) {
			OriLog.getLogger(BinaryObject.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	/** 字节内容；ext为扩展名 */
	public static byte[] saveBinaryDataToCache(byte[] data, String ext) {
		return saveBinaryDataToCache(new ByteArrayInputStream(data), ext);
	}

	private static String fileName(String id, String ext) {
		// For example an id with "png" gives id.png, while a null or empty extension leaves the
		// bare id.
		return (ext == null || ext.length() == 0) ? id : id + "." + ext;
	}
}
