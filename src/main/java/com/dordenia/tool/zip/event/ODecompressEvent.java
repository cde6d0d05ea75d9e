/*
 * The event given to ODeCompressListener. After extraction it holds the command and the written
 * files; the editor's state-change events hold null for both.
 */
package com.dordenia.tool.zip.event;

import java.io.File;
import java.util.EventObject;
import java.util.List;

/**
 * 压缩文件查看器的事件：解压出的文件与触发解压的命令（openfile 打开、saveas 另存）
 */
public class ODecompressEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String command;
	private List<File> lists;

	public ODecompressEvent(Object source, String command, List<File> lists) {
		super(source);
		this.command = command;
		this.lists = lists;
	}

	public String getCommand() {
		return command;
	}

	public List<File> getLists() {
		return lists;
	}
}
