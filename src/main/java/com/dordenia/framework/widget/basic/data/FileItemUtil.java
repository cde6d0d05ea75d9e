/*
 * Picks a small icon for a File or FileItem: the system icon for local files, otherwise the
 * look-and-feel's generic file or folder icon.
 */
package com.dordenia.framework.widget.basic.data;

import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * 文件项的图标
 */
public class FileItemUtil {

	/**
	 * 小图标：本机文件取系统图标，其他(如手机上的文件夹)取通用文件夹图标
	 */
	public static Icon getFileSmallIcon(Object file) {
		File f = null;
		if (file instanceof File) {
			f = (File) file;
		} else if (file instanceof FileItem) {
			f = ((FileItem) file).getFile();
		}
		if (f != null) {
			// When the system gives no icon, the generic icon is chosen by whether the path is a
			// regular file.
			Icon icon = FileSystemView.getFileSystemView().getSystemIcon(f);
			if (icon != null) {
				return icon;
			}
			return UIManager.getIcon(f.isFile() ? "FileView.fileIcon" : "FileView.directoryIcon");
		}
		// Items with no local File, such as phone items, are told apart only by isIsFile. Any
		// other argument type, including null, gets the folder icon.
		if (file instanceof FileItem && ((FileItem) file).isIsFile()) {
			return UIManager.getIcon("FileView.fileIcon");
		}
		return UIManager.getIcon("FileView.directoryIcon");
	}
}
