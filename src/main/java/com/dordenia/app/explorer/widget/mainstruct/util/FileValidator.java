/*
 * Checks a local path before it is loaded. Each check needs an existing regular file whose
 * lower-cased extension is in the matching list. The Office and PDF checks also read the first
 * bytes of the file and compare them with the format's header. showErrorDialog shows the shared
 * invalid-file message.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * 载入本地文件前的校验：文件存在且扩展名、文件头与编辑器类型相符
 */
public class FileValidator {

	private static final List<String> OFFICE_EXT = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx");
	private static final List<String> VIDEO_EXT = Arrays.asList("mp3", "wma", "wmv", "avi", "mpg", "mp4");

	/**
	 * Office文档：旧格式以OLE复合文档头开始，新格式是zip包
	 */
	public static boolean isValidateMsOffice(String path) {
		if (!isFile(path) || !OFFICE_EXT.contains(ext(path))) {
			return false;
		}
		// A file shorter than four bytes gives a shorter array, so both tests below fail on the
		// length check instead of indexing past the end.
		byte[] head = readHead(path, 4);
		boolean ole = head.length == 4 && (head[0] & 0xFF) == 0xD0 && (head[1] & 0xFF) == 0xCF
				&& (head[2] & 0xFF) == 0x11 && (head[3] & 0xFF) == 0xE0;
		// Only the first two bytes are compared for the zip case; the other two bytes read are
		// ignored.
		boolean zip = head.length == 4 && head[0] == 'P' && head[1] == 'K';
		return ole || zip;
	}

	public static boolean isValidatePdf(String path) {
		if (!isFile(path) || !"pdf".equals(ext(path))) {
			return false;
		}
		// Five bytes are read but only the first four must spell %PDF; the bytes are decoded with
		// the platform default charset.
		byte[] head = readHead(path, 5);
		return new String(head).startsWith("%PDF");
	}

	public static boolean isValidateVideo(String path) {
		// No header check for video, only existence and extension.
		return isFile(path) && VIDEO_EXT.contains(ext(path));
	}

	public static void showErrorDialog(JComponent comp) {
		OISEditorTool.showAlertFrame(comp, UIAdapterUtil.getInstance().getLocalString("ISEditor_Error_FileInvalid"));
	}

	private static boolean isFile(String path) {
		return path != null && new File(path).isFile();
	}

	private static String ext(String path) {
		return OFileTool.getExtensionName(path).toLowerCase();
	}

	private static byte[] readHead(String path, int len) {
		byte[] buf = new byte[len];
		try (InputStream in = new FileInputStream(path)) {
			int n = in.read(buf);
			// A single read may return fewer bytes than asked, or -1 at end of stream, which
			// Math.max turns into an empty array. Any I/O failure also yields an empty array, so
			// callers see false instead of an exception.
			return n == len ? buf : Arrays.copyOf(buf, Math.max(n, 0));
		} catch (Exception ex) {
			return new byte[0];
		}
	}
}
