/*
 * Callback through which views pass editor events to their listeners.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface ISEditorListener extends EventListener {

	public void fireISEditorChanged(ISEditorEvent e);
}
