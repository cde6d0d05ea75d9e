/*
 * Callback for custom editor changes, told the change type through the event.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface CustomChangeListener extends EventListener {

	public void customStateChanged(CustomChangeEvent event);
}
