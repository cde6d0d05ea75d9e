/*
 * Callback run when the selection window completes with a result.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface OPipsSelectFilesWindowListener extends EventListener {

	public void actionCompleted(OPipsSelectFilesWindowEvent e);
}
