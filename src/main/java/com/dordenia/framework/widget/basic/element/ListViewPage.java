/*
 * Holds a list's paging settings. The no-argument constructor gives page 1 with 20 items, and
 * values passed in are stored without checks.
 */
package com.dordenia.framework.widget.basic.element;

/**
 * 列表分页：页号(从1起)与每页条数
 */
public class ListViewPage {

	private int pageNo = 1;

	private int pageSize = 20;

	public ListViewPage() {
	}

	public ListViewPage(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
