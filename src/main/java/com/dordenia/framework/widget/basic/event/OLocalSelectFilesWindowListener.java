/*
 * Listener called through actionCompleted when the user finishes choosing files.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface OLocalSelectFilesWindowListener extends EventListener {

	public void actionCompleted(OLocalSelectFilesWindowEvent e);
}
