/*
 * Keeps a user id and answers every message view query with a new empty list, whatever filter,
 * page and addition it is given.
 */
package com.dordenia.app.channel.business.storage;

import java.util.ArrayList;
import java.util.List;

import com.dordenia.sysplat.common.data.OriViewItem;
import com.dordenia.sysplat.common.data.QueryGroup;
import com.dordenia.sysplat.common.data.RecordSetAddition;

/**
 * 按用户的消息视图查询。QueryGroup没有条件，OriViewItem没有字段，所以视图中没有可列出的项。
 */
public class BasicManager {

	private final String userId;

	public BasicManager(String userId) {
		this.userId = userId;
	}

	/**
	 * Each call returns a new mutable list, so a caller may add to it without affecting other
	 * callers.
	 */
	public List<OriViewItem> queryMessages(QueryGroup filter, Integer pageNo, Integer pageSize, RecordSetAddition addition) {
		return new ArrayList<OriViewItem>();
	}
}
