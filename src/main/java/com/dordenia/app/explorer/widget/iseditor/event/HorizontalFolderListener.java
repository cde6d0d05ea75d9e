/*
 * Callback invoked when a horizontal split panel is folded.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface HorizontalFolderListener extends EventListener {

	public void hironzontalFolded(HorizontalFolderEvent e);
}
