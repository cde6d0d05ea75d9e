/*
 * A single callback, invoked once for each message that stops counting as unread.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventListener;

/**
 * 未读消息数减少的监听者
 */
public interface ReadListener extends EventListener {

	public void ReadChanged(ReadEvent e);
}
