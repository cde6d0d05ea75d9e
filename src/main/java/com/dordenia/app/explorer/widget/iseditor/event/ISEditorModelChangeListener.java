/*
 * Callback notified when an editor model reports a change.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface ISEditorModelChangeListener extends EventListener {

	public void fireISEditorModelChanged(ISEditorModelChangeEvent e);
}
