/*
 * Re-indents XML text with dom4j, four spaces per level, keeping text content as it is and
 * omitting the XML declaration.
 */
package com.dordenia.platform.util;

import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import com.dordenia.platform.util.log.OriLog;

/**
 * XML文本的缩进排版（不带XML声明，便于拼接到其他XML中）。
 */
public class FormatXml {

	/** 排版后的XML；无法解析时原样返回 */
	public String print(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			Document doc = DocumentHelper.parseText(xml);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setIndent("    ");
			// 文本内容保持原样，不压缩其中的空白
			format.setTrimText(false);
			format.setSuppressDeclaration(true);
			format.setNewLineAfterDeclaration(false);
			StringWriter out = new StringWriter();
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.close();
			// trim removes any leading or trailing line breaks left by the writer.
			return out.toString().trim();
		} catch (Exception ex) {
			OriLog.getLogger(FormatXml.class).error(OriLog.logStack(ex));
			// Parse or write errors are logged and the original text is returned unchanged.
			return xml;
		}
	}
}
