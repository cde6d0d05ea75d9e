/*
 * Describes one node of a file tree: its name, icon, backing local File or path, source, folder
 * and dummy-root flags, two id strings, and an isInit flag that records whether its children have
 * been loaded. It has no behavior beyond its accessors.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.widget.basic.data.DataSource;

import java.io.File;

import javax.swing.Icon;

/**
 * 文件树上的一个节点(本机文件夹或手机文件夹)；子节点在初次展开时加载(isInit)
 */
public class FileNode {

	private String name;
	private Icon icon;
	private File file;
	private boolean isDummyRoot;
	private String path;
	private boolean isFolder;
	private DataSource source;
	private String id;
	private String uniqueId;
	private boolean isInit;

	/**
	 * The empty constructor leaves every reference null and every flag false, including source, so
	 * callers must fill the fields in.
	 */
	public FileNode() {
	}

	/**
	 * Neither constructor sets id, uniqueId or isInit; they stay null or false until their setters
	 * are called.
	 */
	public FileNode(String name, Icon icon, File file, boolean isDummyRoot, String path, boolean isFolder, DataSource source) {
		this.name = name;
		this.icon = icon;
		this.file = file;
		this.isDummyRoot = isDummyRoot;
		this.path = path;
		this.isFolder = isFolder;
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isIsDummyRoot() {
		return isDummyRoot;
	}

	public void setIsDummyRoot(boolean isDummyRoot) {
		this.isDummyRoot = isDummyRoot;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isIsFolder() {
		return isFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public DataSource getSource() {
		return source;
	}

	public void setSource(DataSource source) {
		this.source = source;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public boolean isIsInit() {
		return isInit;
	}

	public void setIsInit(boolean isInit) {
		this.isInit = isInit;
	}

	@Override
	public String toString() {
		// The name alone is the node's text, and it may be null.
		return name;
	}
}
