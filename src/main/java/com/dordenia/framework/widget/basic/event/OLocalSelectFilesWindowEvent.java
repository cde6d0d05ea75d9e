/*
 * ActionEvent reporting how a file-selection window ended, using COMPLETE or CANCEL as the event
 * id.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.data.FileItem;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择窗口的结果：所在文件夹(path)、选中的文件(files)、复选框是否选中(checked)
 */
public class OLocalSelectFilesWindowEvent extends ActionEvent {

	private static final long serialVersionUID = 1L;

	public static final int COMPLETE = 0;
	public static final int CANCEL = 1;

	private String path;
	private boolean checked;
	/**
	 * Starts as an empty list, so getFiles returns non-null until setFiles replaces it with
	 * whatever list is passed.
	 */
	private List<FileItem> files = new ArrayList<FileItem>();

	public OLocalSelectFilesWindowEvent(Object source, int eventType, String path, boolean checked) {
		// Any id other than COMPLETE gets the command "cancel"; for example, an id of 5 reads as
		// "cancel" in getActionCommand while getID still returns 5.
		super(source, eventType, eventType == COMPLETE ? "complete" : "cancel");
		this.path = path;
		this.checked = checked;
	}

	public String getPath() {
		return path;
	}

	public boolean isChecked() {
		return checked;
	}

	public List<FileItem> getFiles() {
		return files;
	}

	public void setFiles(List<FileItem> files) {
		this.files = files;
	}
}
