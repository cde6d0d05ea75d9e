package com.dordenia.app.channel.data.event;

import com.dordenia.app.channel.data.entity.ChannelMessage;

/**
 * 消息与通道任务变化的监听者（由OriChannelService.addMonitorListener登记）。
 */
public interface MessageListener {

	/**
	 * 消息变化
	 * 
	 * @param msg 变化的消息
	 * @param type 0新增，1删除，2修改
	 */
	void messageChanged(ChannelMessage msg, int type);

	/**
	 * 通道任务变化
	 * 
	 * @param taskNo 任务号
	 * @param type 10新增，11完成
	 */
	void taskChanged(String taskNo, int type);

}
