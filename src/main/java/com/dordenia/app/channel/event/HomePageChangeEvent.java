/*
 * Event carrying only its source, passed to HomePageChangeListener.pageChange.
 */
package com.dordenia.app.channel.event;

import java.util.EventObject;

/**
 * 沟通主页（消息列表）内容变化的事件。
 */
public class HomePageChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public HomePageChangeEvent(Object source) {
		super(source);
	}
}
