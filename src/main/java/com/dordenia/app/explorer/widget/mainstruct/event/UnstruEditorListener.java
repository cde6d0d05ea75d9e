/*
 * Callback notified when an unstructured editor finishes loading its data.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

import java.util.EventListener;

public interface UnstruEditorListener extends EventListener {

	public void loadUnstruDataCompleted(UnstruEditorEvent e);
}
