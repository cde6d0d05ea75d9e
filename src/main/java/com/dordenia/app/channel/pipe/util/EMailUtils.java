/*
 * Detects HTML in mail text by looking for common opening tags, and wraps plain text in a minimal
 * UTF-8 HTML document.
 */
package com.dordenia.app.channel.pipe.util;

import java.util.regex.Pattern;

/**
 * 邮件正文的小工具。
 */
public class EMailUtils {

	/**
	 * Case-insensitive and matching across lines; the \b after the tag name means "<a href=...>"
	 * matches but "<abbr>" does not.
	 */
	private static final Pattern HTML_TAG = Pattern.compile("(?is)<\\s*(html|body|div|p|br|table|span|font|a)\\b[^>]*>");

	/** 文字中是否含有HTML标签 */
	public static boolean isHtml(String text) {
		return text != null && HTML_TAG.matcher(text).find();
	}

	/** 把纯文字包成HTML文档，换行变为&lt;br&gt; */
	public static String addHtml(String text) {
		// Windows line breaks are normalized first, so "a\r\nb" becomes "a<br>b" with no leftover
		// carriage return, and null gives an empty body. The text itself is not escaped here.
		String body = text == null ? "" : text.replace("\r\n", "\n").replace("\n", "<br>");
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>" + body
				+ "</body></html>";
	}
}
