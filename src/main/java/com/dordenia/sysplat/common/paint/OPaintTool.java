package com.dordenia.sysplat.common.paint;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字显示的辅助方法。
 */
public class OPaintTool {

	private static final String ELLIPSIS = "...";

	/**
	 * 把文字截到能在w×h的区域内显示：一行放得下时原样返回；高度能容纳多行时按宽度折行，
	 * 返回&lt;html&gt;文字；放不下的部分以“...”结尾。
	 */
	public static String cutShowText(String text, int w, int h, FontMetrics fm) {
		if (text == null || text.isEmpty() || w <= 0 || fm.stringWidth(text) <= w) {
			return text;
		}
		int maxLines = Math.max(1, h / fm.getHeight());
		List<String> lines = new ArrayList<String>();
		int start = 0;
		while (start < text.length() && lines.size() < maxLines) {
			int end = start;
			while (end < text.length() && fm.stringWidth(text.substring(start, end + 1)) <= w) {
				end++;
			}
			if (end == start) {
				end = start + 1;
			}
			lines.add(text.substring(start, end));
			start = end;
		}
		if (start < text.length()) {
			String last = lines.remove(lines.size() - 1);
			while (!last.isEmpty() && fm.stringWidth(last + ELLIPSIS) > w) {
				last = last.substring(0, last.length() - 1);
			}
			lines.add(last + ELLIPSIS);
		}
		if (lines.size() == 1) {
			return lines.get(0);
		}
		StringBuilder sb = new StringBuilder("<html>");
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0) {
				sb.append("<br>");
			}
			sb.append(lines.get(i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		return sb.append("</html>").toString();
	}
}
