/*
 * Immutable event carrying the path shown after a perception path switch, fixed when the event is
 * built.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 感知路径切换事件：切换后显示的路径
 */
public class OPercPathSwitchEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String path;

	public OPercPathSwitchEvent(Object source, String path) {
		super(source);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
