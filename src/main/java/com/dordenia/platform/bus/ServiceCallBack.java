package com.dordenia.platform.bus;

/**
 * 服务在长时间操作中回报进度的回调，EventInfo 一般为 {returncode: 进度, returnmsg: 说明}。
 */
public interface ServiceCallBack {

	boolean callback(Object EventInfo);
}
