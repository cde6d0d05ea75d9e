/*
 * Lists a folder's children as FileItems and finds a folder's parent, for either local or phone
 * storage. The result is folders first and then files, each group sorted by name ignoring case.
 * Phone items are built with their PhoneFile, path and name; local items with their File and
 * absolute path, leaving the name to come from the system display name.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.io.phone.PhoneFile;
import com.dordenia.framework.io.phone.PhoneFileSystemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

/**
 * 列出文件夹下的各项、取上一级文件夹(本机或手机)
 */
public class FileItemManager {

	private FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	private PhoneFileSystemView phoneFileSystemView = new PhoneFileSystemView();

	/**
	 * 文件夹下的各项，文件夹在前，各自按名称排序；不列隐藏项
	 */
	public List<FileItem> listFileItems(FileItem folder) throws Exception {
		List<FileItem> folders = new ArrayList<FileItem>();
		List<FileItem> files = new ArrayList<FileItem>();
		if (DataSource.Phone.equals(folder.getSource())) {
			// A null result from the phone view means the read failed, and it becomes a checked
			// exception carrying the folder path.
			Collection<PhoneFile> phoneFiles = phoneFileSystemView.findDataByPath(folder.getPath());
			if (phoneFiles == null) {
				throw new Exception("手机文件读取失败：" + folder.getPath());
			}
			for (PhoneFile pf : phoneFiles) {
				FileItem item = new FileItem();
				item.setSource(DataSource.Phone);
				item.setPhoneFile(pf);
				item.setPath(pf.getPath());
				item.setName(pf.getName());
				(pf.isFolder() ? folders : files).add(item);
			}
		} else {
			File dir = folder.getFile() != null ? folder.getFile() : new File(folder.getPath());
			// Passing true for file hiding makes the system view leave out hidden entries.
			File[] children = fileSystemView.getFiles(dir, true);
			for (File f : children) {
				FileItem item = new FileItem();
				item.setSource(DataSource.System);
				item.setFile(f);
				item.setPath(f.getAbsolutePath());
				(f.isFile() ? files : folders).add(item);
			}
		}
		java.util.Comparator<FileItem> byName = new java.util.Comparator<FileItem>() {
			public int compare(FileItem a, FileItem b) {
				// Names are compared through getName, so local items sort by their system display
				// names.
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
		folders.sort(byName);
		files.sort(byName);
		// The files are appended after the sorted folders, so the folder list itself is what gets
		// returned.
		folders.addAll(files);
		return folders;
	}

	/**
	 * 上一级文件夹；已在顶层时为null
	 */
	public FileItem getParent(FileItem item) {
		if (DataSource.Phone.equals(item.getSource())) {
			PhoneFile pf = item.getPhoneFile();
			// The phone view receives the item's unique id, or null when there is no PhoneFile,
			// together with the path. A null result means the top has been reached.
			PhoneFile parent = phoneFileSystemView.getParent(pf == null ? null : pf.getUniqueId(), item.getPath());
			if (parent == null) {
				return null;
			}
			FileItem p = new FileItem();
			p.setSource(DataSource.Phone);
			p.setPhoneFile(parent);
			p.setPath(parent.getPath());
			p.setName(parent.getName());
			return p;
		}
		File f = item.getFile() != null ? item.getFile() : new File(item.getPath());
		// Making the path absolute first lets relative paths find a real parent; the system view
		// returns null at a file-system root.
		File parent = fileSystemView.getParentDirectory(f.getAbsoluteFile());
		if (parent == null) {
			return null;
		}
		FileItem p = new FileItem();
		p.setSource(DataSource.System);
		p.setFile(parent);
		p.setPath(parent.getAbsolutePath());
		return p;
	}
}
