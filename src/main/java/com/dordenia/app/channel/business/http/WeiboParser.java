/*
 * Builds the display HTML for a Weibo message from its sender, body and optional thumbnail
 * extension, inside a single padded div.
 */
package com.dordenia.app.channel.business.http;

import com.dordenia.app.channel.data.entity.ChannelMessage;

/**
 * 微博消息的显示HTML。
 */
public class WeiboParser {

	/** 扩展信息中缩略图地址的键 */
	public static final String EXT_THUMBNAIL = "weibo thumbnail pic";

	/**
	 * 发布者、正文（微博正文本身是HTML）和缩略图
	 */
	public static String parse(ChannelMessage msg) {
		StringBuilder sb = new StringBuilder();
		sb.append("<div style=\"font-size:14px;padding:10px;\">");
		// The sender prefix is escaped, but the body is inserted as it is because it is already
		// HTML. A null body becomes empty.
		if (msg.getFromAddr() != null) {
			sb.append("<div style=\"color:#1f5fa0;\">").append(escape(ChannelMessage.extractPrefix(msg.getFromAddr())))
					.append("</div>");
		}
		sb.append("<div>").append(msg.getBody() == null ? "" : msg.getBody()).append("</div>");
		// A missing extensions map counts as no thumbnail. The value's toString is escaped so that
		// a quote cannot close the src attribute.
		Object pic = msg.getExtensions() == null ? null : msg.getExtensions().get(EXT_THUMBNAIL);
		if (pic != null) {
			sb.append("<img src=\"").append(escape(pic.toString())).append("\">");
		}
		sb.append("</div>");
		return sb.toString();
	}

	/** 转义HTML特殊字符（中文保持原样） */
	private static String escape(String s) {
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// for example "<" becomes "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
