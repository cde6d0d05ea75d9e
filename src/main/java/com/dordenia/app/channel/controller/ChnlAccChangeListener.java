/*
 * Callback from ChannelAccountChangeCtlr.selectAccount. The account may be null when updateNums
 * finds neither a current nor a default account.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.data.entity.ChannelAccount;

/**
 * 当前账号切换的监听者。
 */
public interface ChnlAccChangeListener {

	void accountChanged(ChannelAccount account);

}
