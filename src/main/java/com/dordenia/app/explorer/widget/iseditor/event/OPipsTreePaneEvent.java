/*
 * Event carrying the library tree node, as a PerPath, that a tree pane change refers to.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import com.dordenia.app.explorer.widget.iseditor.model.PerPath;

import java.util.EventObject;

public class OPipsTreePaneEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private PerPath perPath;

	public OPipsTreePaneEvent(Object source, PerPath perPath) {
		super(source);
		this.perPath = perPath;
	}

	public PerPath getPerPath() {
		return perPath;
	}
}
