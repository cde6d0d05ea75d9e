/*
 * Listener that OFileListPane calls through isListViewClicked on each mouse release in its views.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface IsListViewListener extends EventListener {

	public void isListViewClicked(IsListViewEvent event);
}
