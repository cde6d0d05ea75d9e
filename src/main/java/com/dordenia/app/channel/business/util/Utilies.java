/*
 * Turns a mail message into display HTML: plain text is escaped and wrapped, and a list of
 * attachment names and sizes is added when there are attachments.
 */
package com.dordenia.app.channel.business.util;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.util.EMailUtils;

/**
 * 消息内容的显示处理。
 */
public class Utilies {

	/**
	 * 邮件的显示HTML：HTML正文原样，纯文字正文转义后换行变为&lt;br&gt;；有附件时在末尾列出附件名和大小。
	 */
	public static String parseMail(ChannelMessage msg) {
		String body = msg.getBody() == null ? "" : msg.getBody();
		// A body counts as HTML if the content type contains "html" in any letter case, or if
		// EMailUtils.isHtml detects it. Any other body is escaped before addHtml wraps it.
		boolean html = (msg.getContentType() != null && msg.getContentType().toLowerCase().contains("html")) || EMailUtils.isHtml(body);
		if (!html) {
			body = EMailUtils.addHtml(escape(body));
		}
		// With a null or empty attachment list, the body is returned without the separator or
		// list.
		if (msg.getAttachments() == null || msg.getAttachments().isEmpty()) {
			return body;
		}
		StringBuilder list = new StringBuilder("<hr><div style=\"font-size:12px;\">附件：");
		for (Attachment att : msg.getAttachments()) {
			list.append("<div>").append(escape(att.getFileName() == null ? "" : att.getFileName()))
					.append(" (").append(att.getSize()).append(" 字节)</div>");
		}
		list.append("</div>");
		// The list goes before the last </body> tag so it stays inside the document; for example
		// "<body>Hi</body>" becomes "<body>Hi<hr>…</body>". A body with no such tag gets the list
		// appended at the end.
		int end = body.toLowerCase().lastIndexOf("</body>");
		return end >= 0 ? body.substring(0, end) + list + body.substring(end) : body + list;
	}

	/** 转义HTML特殊字符（中文保持原样） */
	private static String escape(String s) {
		// The ampersand is replaced first so the entities produced by the later replacements are
		// not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
