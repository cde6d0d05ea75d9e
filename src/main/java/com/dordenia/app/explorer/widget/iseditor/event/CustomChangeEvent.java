/*
 * Event with a change-type string and a payload map. The map starts empty and getData returns it
 * live, so senders can put entries before firing, while setData replaces it outright.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑器自定义变化事件，如压缩文件中的文件被打开(openfile)、另存(saveas)
 */
public class CustomChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String changeType;
	private Map<String, Object> data = new HashMap<String, Object>();

	public CustomChangeEvent(Object source, String changeType) {
		super(source);
		this.changeType = changeType;
	}

	public String getChangeType() {
		return changeType;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
