/*
 * Event carrying the path string picked in a path selector, fixed at construction.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventObject;

public class OPathSelectorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String path;

	public OPathSelectorEvent(Object source, String path) {
		super(source);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
