/*
 * Loads data for a list view from a query object and a page, then exposes the loaded items through
 * getData.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.widget.basic.element.ListViewPage;

import java.util.List;

/**
 * 列表视图的数据加载器：按条件(及分页)加载数据
 */
public interface ListPageDataLoader<T> {

	public void loadPage(Object o, ListViewPage page) throws Exception;

	public List<T> getData();
}
