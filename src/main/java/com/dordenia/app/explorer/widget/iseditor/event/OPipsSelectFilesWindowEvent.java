/*
 * Result of the selection window: the path and checkbox state are fixed when the event is built.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventObject;
import java.util.List;

/**
 * 路径/信息选择窗口确定事件：所选路径、复选框状态，以及选中的信息
 */
public class OPipsSelectFilesWindowEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String path;
	private boolean checked;
	/**
	 * The selected items and their ids stay null unless the sender sets them, so listeners must
	 * check for null.
	 */
	private List<?> infors;
	private List<String> inforIDs;

	public OPipsSelectFilesWindowEvent(Object source, String path, boolean checked) {
		super(source);
		this.path = path;
		this.checked = checked;
	}

	public String getPath() {
		return path;
	}

	public boolean isChecked() {
		return checked;
	}

	public List<?> getInfors() {
		return infors;
	}

	public void setInfors(List<?> infors) {
		this.infors = infors;
	}

	public List<String> getInforIDs() {
		return inforIDs;
	}

	public void setInforIDs(List<String> inforIDs) {
		this.inforIDs = inforIDs;
	}
}
