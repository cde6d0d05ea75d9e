/*
 * Defines a lookup callback that returns the items matching a key, for example candidates for a
 * partly typed input.
 */
package com.dordenia.framework.widget.basic.controller;

import java.util.List;

/**
 * 按关键字查询数据(如联系人输入时的候选)
 */
public interface DataLoader<T> {

	public List<T> queryDatas(String key);
}
