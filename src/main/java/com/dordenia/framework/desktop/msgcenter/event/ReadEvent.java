/*
 * Carries no data beyond its source; ODrawerFolderPane ignores the source and counts each event as
 * one message read.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventObject;

/**
 * 一条未读消息变为已读（或被删除）的事件，源为其所在的列表
 */
public class ReadEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ReadEvent(Object source) {
		super(source);
	}
}
