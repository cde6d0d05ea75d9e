/*
 * Callback contract for being told, through a VerticalFolderEvent, that a vertical fold happened.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

import java.util.EventListener;

public interface VerticalFolderListener extends EventListener {

	public void verticalFolded(VerticalFolderEvent e);
}
