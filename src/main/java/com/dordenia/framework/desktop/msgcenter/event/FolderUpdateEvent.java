/*
 * Carries no data beyond its source, which the constructor takes as the removed item.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventObject;

/**
 * 消息分组内容改变（删除了条目）的事件，源为被删除的条目
 */
public class FolderUpdateEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FolderUpdateEvent(Object item) {
		super(item);
	}
}
