/*
 * Listener told through treeChange when a folder is chosen in the tree.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface FileTreePaneListener extends EventListener {

	public void treeChange(FileTreePaneEvent e);
}
