/*
 * Wraps a raw List in one holder object so it travels as a single service-call argument, as
 * pollAccounts does with account ids.
 */
package com.dordenia.app.channel.data.util;

import java.util.List;

/**
 * 在服务总线上传递列表的包装（与ChannelMapAdapter相同的用法）。
 */
@SuppressWarnings("rawtypes")
public class ChannelListAdapter {

	private List innerList;

	public ChannelListAdapter(List innerList) {
		this.innerList = innerList;
	}

	public List getInnerList() {
		return innerList;
	}

	public void setInnerList(List innerList) {
		this.innerList = innerList;
	}
}
