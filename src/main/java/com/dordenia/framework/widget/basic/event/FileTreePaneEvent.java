/*
 * Event that passes the chosen folder's FileItem from a file tree to its listeners; the item is
 * set once, in the constructor.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.data.FileItem;

import java.util.EventObject;

/**
 * 在文件树上选中了一个文件夹
 */
public class FileTreePaneEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private FileItem item;

	public FileTreePaneEvent(Object source, FileItem item) {
		super(source);
		this.item = item;
	}

	public FileItem getItem() {
		return item;
	}
}
