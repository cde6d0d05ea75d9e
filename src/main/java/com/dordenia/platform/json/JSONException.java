/*
 * Checked exception thrown by the JSON classes for missing keys or indexes, wrong value types and
 * failed parsing.
 */
package com.dordenia.platform.json;

/**
 * 解析、读取或写入JSON数据出错时抛出的受检异常。
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
