/*
 * Model change notice with an integer kind and an untyped payload. OFileListPane acts on kinds 0
 * to 3, 6 and 7 and ignores the rest, including 4 and 5.
 */
package com.dordenia.framework.widget.basic.fileList.event;

import java.util.EventObject;

/**
 * 文件列表模型的变化：0增加 1更新 2删除 3视图类型 4分组类型 5缩略图 6多选 7提示文字；data随类型而定
 */
public class FileListPaneModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int eventID;
	private Object data;

	public FileListPaneModelEvent(Object source, int eventID, Object data) {
		super(source);
		this.eventID = eventID;
		this.data = data;
	}

	public int getEventID() {
		return eventID;
	}

	public Object getData() {
		return data;
	}
}
