package com.dordenia.app.channel.data.event;

/**
 * 收取消息进度的监听者（由OriChannelService.addPollMonitorListener登记）。
 */
public interface PollRecvListener {

	/**
	 * 收到一条消息
	 * 
	 * @param total 本次要收取的总数
	 * @param current 已收到第几条
	 * @param accountName 账号
	 */
	void pollRecv(Integer total, Integer current, String accountName);

}
