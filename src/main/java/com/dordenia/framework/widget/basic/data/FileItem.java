/*
 * Holds one entry of a file list, backed either by a local File or by a PhoneFile, as set by the
 * source field. The name, file-or-folder test, size, modification time and extension all branch on
 * the source and fall back to empty values when the backing object is missing. Callers usually set
 * the source, the backing object and the path together, as FileItemManager does.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.io.phone.PhoneFile;

import java.io.File;
import java.util.Date;

import javax.swing.filechooser.FileSystemView;

/**
 * 文件列表中的一项：本机文件(file)或手机上的文件(phoneFile)
 */
public class FileItem {

	private String path;

	private String name;

	private File file;

	private PhoneFile phoneFile;

	/**
	 * The field is public as well as having accessors, and it defaults to System, so a new item
	 * counts as local until told otherwise.
	 */
	public DataSource source = DataSource.System;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 名称：设定的名称，否则本机文件的显示名或路径的最后一段
	 */
	public String getName() {
		// The name is chosen in order: the explicit name, then the system display name of a local
		// file (or its full path when that is empty), then the last path segment, then "".
		if (name != null) {
			return name;
		}
		if (file != null) {
			String display = FileSystemView.getFileSystemView().getSystemDisplayName(file);
			return display == null || display.isEmpty() ? file.getPath() : display;
		}
		if (path != null) {
			// One trailing slash is dropped first. For example, "/sdcard/DCIM/" gives "DCIM"; the
			// bare path "/" keeps its slash and gives "".
			String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
			return p.substring(p.lastIndexOf('/') + 1);
		}
		return "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public PhoneFile getPhoneFile() {
		return phoneFile;
	}

	public void setPhoneFile(PhoneFile phoneFile) {
		this.phoneFile = phoneFile;
	}

	public DataSource getSource() {
		return source;
	}

	public void setSource(DataSource source) {
		this.source = source;
	}

	/**
	 * 是文件(而非文件夹)
	 */
	public boolean isIsFile() {
		if (DataSource.Phone.equals(source)) {
			return phoneFile != null && !phoneFile.isFolder();
		}
		return file != null && file.isFile();
	}

	/**
	 * 在列表中区分各项的标识
	 */
	public String getURIString() {
		if (DataSource.Phone.equals(source)) {
			// Prefixes keep phone and local identifiers apart even when the paths are the same.
			return "phone:" + path;
		}
		return file != null ? file.toURI().toString() : "file:" + path;
	}

	public long getSize() {
		if (DataSource.Phone.equals(source)) {
			// An unknown size is reported as 0; for local items, folders and missing files are 0
			// as well.
			return phoneFile == null || phoneFile.getSize() == null ? 0 : phoneFile.getSize().longValue();
		}
		return file != null && file.isFile() ? file.length() : 0;
	}

	public Date getModifyTime() {
		if (DataSource.Phone.equals(source)) {
			return phoneFile == null ? null : phoneFile.getModifyTime();
		}
		// File.lastModified returns 0 for a missing file, which is reported as null, not as the
		// epoch.
		return file == null || file.lastModified() == 0 ? null : new Date(file.lastModified());
	}

	/**
	 * 扩展名(小写，不含点)，文件夹为空串
	 */
	public String getFormat() {
		if (!isIsFile()) {
			return "";
		}
		// Local files use the real file name, because the system display name may differ from it;
		// phone files use getName.
		String n = file != null && !DataSource.Phone.equals(source) ? file.getName() : getName();
		int i = n.lastIndexOf('.');
		// For example, "Photo.JPG" gives "jpg", and "README" gives "".
		return i < 0 ? "" : n.substring(i + 1).toLowerCase();
	}

	@Override
	public String toString() {
		return getName();
	}
}
