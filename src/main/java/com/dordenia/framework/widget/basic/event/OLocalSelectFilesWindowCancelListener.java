/*
 * Listener called with an OLocalSelectFilesWindowEvent when a file selection is cancelled.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface OLocalSelectFilesWindowCancelListener extends EventListener {

	public void actionCancel(OLocalSelectFilesWindowEvent e);
}
