package com.dordenia.sysplat.common.tool.converter;

import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.IOUtils;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * 从文件中取出纯文字：txt、html、htmlx（打包的html）和Office 2007以后的docx、xlsx、pptx。
 * 其他格式（pdf、旧的doc/xls/ppt）在本机没有转换工具，得空串。
 */
public class ConverterFactory {

	private static Logger log = OriLog.getLogger(ConverterFactory.class);

	public static String getPlainText(String path) throws IOException {
		String ext = OFileTool.getExtensionName(path).toLowerCase();
		if (ext.equals("txt")) {
			return OFileTool.getPlainTxtContent(path);
		} else if (ext.equals("html") || ext.equals("htm")) {
			return Jsoup.parse(OFileTool.getPlainTxtContent(path)).text();
		} else if (ext.equals("htmlx")) {
			return zipText(path, "(?i).*\\.html?", null, false);
		} else if (ext.equals("docx")) {
			return zipText(path, "word/document\\.xml", "w:p", true);
		} else if (ext.equals("xlsx")) {
			return zipText(path, "xl/sharedStrings\\.xml", "si", true);
		} else if (ext.equals("pptx")) {
			return zipText(path, "ppt/slides/slide\\d+\\.xml", "a:p", true);
		}
		log.info("没有可用的文字转换工具，文件：" + path);
		return "";
	}

	/**
	 * 取压缩包中名称符合nameRegex的各项的文字。xml为true时每个名为block的元素的文字成为一行，
	 * 否则按html取文字。
	 */
	private static String zipText(String path, String nameRegex, String block, boolean xml) throws IOException {
		StringBuilder sb = new StringBuilder();
		try (ZipFile zip = new ZipFile(path)) {
			List<ZipEntry> entries = new ArrayList<ZipEntry>();
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				if (entry.getName().matches(nameRegex)) {
					entries.add(entry);
				}
			}
			// 幻灯片按编号排序
			Collections.sort(entries, (a, b) -> {
				int c = Integer.compare(a.getName().length(), b.getName().length());
				return c != 0 ? c : a.getName().compareTo(b.getName());
			});
			for (ZipEntry entry : entries) {
				String text = IOUtils.toString(zip.getInputStream(entry));
				if (xml) {
					Document doc = Jsoup.parse(text, "", Parser.xmlParser());
					for (Element e : doc.getElementsByTag(block)) {
						if (sb.length() > 0) {
							sb.append('\n');
						}
						sb.append(e.text());
					}
				} else {
					if (sb.length() > 0) {
						sb.append('\n');
					}
					sb.append(Jsoup.parse(text).text());
				}
			}
		}
		return sb.toString();
	}
}
