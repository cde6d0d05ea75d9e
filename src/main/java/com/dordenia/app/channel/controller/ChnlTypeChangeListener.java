/*
 * Called by ChannelTypeChangeCtlr.selectType with the localised folder name, the same string the
 * button displays.
 */
package com.dordenia.app.channel.controller;

/**
 * 当前文件夹（收件箱、草稿箱、垃圾箱）切换的监听者。
 */
public interface ChnlTypeChangeListener {

	void typeChanged(String channelType);

}
