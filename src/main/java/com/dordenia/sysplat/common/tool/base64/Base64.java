package com.dordenia.sysplat.common.tool.base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64编码。
 */
public class Base64 {

	/**
	 * 文字按UTF-8编码后转为Base64，null得null
	 */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
