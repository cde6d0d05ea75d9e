/*
 * Plain holder for the search panel's query text and list view type, with no checks on either
 * value.
 */
package com.dordenia.app.timeflow.client.comp.search;

/**
 * 搜索面板的状态：查询条件和结果列表的视图类型
 */
public class SearchModel {

	private String searchCond;
	private int viewType;

	public String getSearchCond() {
		return searchCond;
	}

	public void setSearchCond(String searchCond) {
		this.searchCond = searchCond;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
