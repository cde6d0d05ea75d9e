/*
 * Result codes of ODecompressEditor.openFile and their Chinese messages: 1 means success and
 * failures are negative.
 */
package com.dordenia.tool.zip.util;

/**
 * 压缩文件打开结果码的说明
 */
public class ZipHelper {

	public static final int OK = 1;
	public static final int FILE_NOT_FOUND = -1;
	public static final int UNSUPPORTED = -2;
	public static final int READ_ERROR = -3;
	public static final int EMPTY = -4;

	public static String getMessage(int code) {
		switch (code) {
		case OK:
			return "打开成功";
		case FILE_NOT_FOUND:
			return "压缩文件不存在！";
		case UNSUPPORTED:
			return "不支持该压缩格式，只能查看zip格式的压缩文件！";
		case READ_ERROR:
			return "压缩文件已损坏或无法读取！";
		case EMPTY:
			return "压缩文件中没有内容！";
		default:
			// Unknown codes show the number, e.g. 0 gives 打开压缩文件失败（0）！
			return "打开压缩文件失败（" + code + "）！";
		}
	}
}
