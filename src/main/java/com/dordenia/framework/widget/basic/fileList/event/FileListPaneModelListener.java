/*
 * Listener for FileListPaneModel changes; OFileListPane implements it to keep its views in step.
 */
package com.dordenia.framework.widget.basic.fileList.event;

import java.util.EventListener;

public interface FileListPaneModelListener extends EventListener {

	public void fileListPaneChanged(FileListPaneModelEvent event);
}
