/*
 * A single callback; ODrawerFolderPane implements it to drop groups that have become empty.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventListener;

/**
 * 消息分组内容改变的监听者
 */
public interface FolderUpdateListener extends EventListener {

	public void folderUpdate(FolderUpdateEvent e);
}
