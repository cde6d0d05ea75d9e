/*
 * Writes an HTML text as <name>.html inside a new temporary folder, then passes that folder and
 * <name>.htmlx to ZipUtils.zipFiles, and returns the .htmlx path. The name is the current time in
 * milliseconds, made unique against existing folders.
 */
package com.dordenia.tool.html.util;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * htmlx文件：把一段html正文写成html文件，压成zip包（扩展名htmlx），放在临时目录
 */
public class HtmlFileUtils {

	private static final Logger log = OriLog.getLogger(HtmlFileUtils.class);

	//调用者给的上下文，可为null
	private Object owner;

	public HtmlFileUtils(Object owner) {
		this.owner = owner;
	}

	/**
	 * 生成htmlx文件
	 *
	 * @param html 正文（html片段或整页）
	 * @return 文件路径，写不成时为null
	 */
	public String createHtmlxFile(String html) {
		String name = String.valueOf(System.currentTimeMillis());
		File dir = new File(Utils.TEMP_DIR + name);
		// When the folder already exists, a 0 is appended until the name is free: 123 becomes
		// 1230, then 12300.
		while (dir.exists()) {
			name = name + "0";
			dir = new File(Utils.TEMP_DIR + name);
		}
		dir.mkdirs();
		String body = html == null ? "" : html;
		// The check ignores case, so text that already contains <html or <HTML is written
		// unchanged. Anything else, including a null text treated as empty, is wrapped in a page
		// that declares UTF-8, which matches the bytes written below.
		if (!body.toLowerCase().contains("<html")) {
			body = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>" + body
					+ "</body></html>";
		}
		// The .htmlx path sits beside the folder under TEMP_DIR, not inside it.
		String htmlx = Utils.TEMP_DIR + name + ".htmlx";
		try {
			Files.write(new File(dir, name + ".html").toPath(), body.getBytes(StandardCharsets.UTF_8));
			ZipUtils.zipFiles(dir.getPath(), htmlx);
		} catch (IOException e) {
			log.error(OriLog.logStack(e));
			return null;
		}
		log.info("htmlx file created: " + htmlx);
		return htmlx;
	}
}
