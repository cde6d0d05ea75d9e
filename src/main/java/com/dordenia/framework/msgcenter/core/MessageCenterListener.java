/*
 * Callback that message-centre listeners implement to receive each broadcast message event.
 */
package com.dordenia.framework.msgcenter.core;

import java.util.EventListener;

/**
 * 接收消息中心广播的消息
 */
public interface MessageCenterListener extends EventListener {
	public void notifyMessage(MessageCenterEvent mce);
}
