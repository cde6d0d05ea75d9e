/*
 * Callback interface receiving a HomePageChangeEvent through its single pageChange method.
 */
package com.dordenia.app.channel.event;

/**
 * 沟通主页内容变化的监听者。
 */
public interface HomePageChangeListener {

	void pageChange(HomePageChangeEvent evnt);

}
