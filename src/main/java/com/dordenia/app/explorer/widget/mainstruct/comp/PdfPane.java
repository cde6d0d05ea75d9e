/*
 * Read-only PDF summary: loadPdf reads the file, checks the "%PDF" header, counts page objects
 * with a regex and shows the name and count in a centered label.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * PDF文档的只读显示：校验文件头，显示文件名与页数（不绘制页面内容）
 */
public class PdfPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Accepts optional whitespace but rejects a following "s" or word character, so "/Type /Pages"
	 * nodes are not counted.
	 */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

	private JLabel label = new JLabel("", SwingConstants.CENTER);
	private String filePath;
	private int pageCount;

	public PdfPane() {
		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	/**
	 * 打开PDF文件；不是PDF或读取失败时返回false
	 */
	public boolean loadPdf(String path) {
		if (path == null) {
			return false;
		}
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			// ISO-8859-1 maps each byte to one char, so binary data decodes without loss for the
			// checks.
			String text = new String(data, StandardCharsets.ISO_8859_1);
			if (!text.startsWith("%PDF")) {
				return false;
			}
			int count = 0;
			Matcher m = PAGE.matcher(text);
			while (m.find()) {
				count++;
			}
			// Stored only after the header check passes, so a failed load keeps the old values;
			// any exception returns false.
			filePath = path;
			pageCount = count;
			label.setText(String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_PdfPane_Info"),
					new File(path).getName(), count));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getFilePath() {
		return filePath;
	}

	public void close() {
		filePath = null;
		label.setText("");
	}
}
