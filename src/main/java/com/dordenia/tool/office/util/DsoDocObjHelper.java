/*
 * Lazily creates one shared helper. It checks a document path before loading and turns a load
 * result code into a localized message from UIAdapterUtil, passing in the program name wherever
 * the text takes it.
 */
package com.dordenia.tool.office.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.io.File;

/**
 * Office文档控件的帮助：文件路径检查，以及把载入结果码换成提示文字
 * （1 已载入，2 没有对应的Office程序，3 没有Office控件，4 文件路径无效，6 与运行中的Office冲突）
 */
public class DsoDocObjHelper {

	private static DsoDocObjHelper instance;

	/**
	 * synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized DsoDocObjHelper getInstance() {
		if (instance == null) {
			instance = new DsoDocObjHelper();
		}
		return instance;
	}

	/**
	 * @return 路径指向一个存在且可读的文件
	 */
	public boolean isValidFilePath(String path) {
		// A blank or whitespace-only path is rejected, but the File below is built from the
		// untrimmed path.
		if (path == null || path.trim().isEmpty()) {
			return false;
		}
		File file = new File(path);
		// Directories, missing files and unreadable files all give false.
		return file.isFile() && file.canRead();
	}

	/**
	 * @param code 载入结果码
	 * @param app 程序名，如 Word、Excel、PowerPoint
	 * @return 提示文字；1（已载入）为空串
	 */
	public String getMessage(int code, String app) {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		switch (code) {
		case 1:
			return "";
		case 2:
			// String.format fills the localized pattern with the program name, e.g. Word.
			return String.format(adapter.getLocalString("Office_Msg_AppMissing"), app);
		case 3:
			return adapter.getLocalString("Office_Msg_ActiveXMissing");
		case 4:
			return adapter.getLocalString("Office_Msg_InvalidPath");
		case 6:
			return String.format(adapter.getLocalString("Office_Msg_Conflict"), app);
		default:
			// Any other code, such as 5 or 0, uses the general load-failure text and gets both the
			// program name and the code as format arguments.
			return String.format(adapter.getLocalString("Office_Msg_LoadFail"), app, code);
		}
	}
}
