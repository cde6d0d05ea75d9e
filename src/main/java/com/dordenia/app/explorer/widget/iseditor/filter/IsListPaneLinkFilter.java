/*
 * List filter that keeps an entry unless its id is in the excluded id list.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.model.IsListTableFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选关联片段时的列表过滤：已关联的片段（及片段自身）不再列出
 */
public class IsListPaneLinkFilter implements IsListTableFilter {

	private List<String> ids = new ArrayList<String>();

	public void setIds(List<String> ids) {
		this.ids = ids == null ? new ArrayList<String>() : ids;
	}

	public List<String> getIds() {
		return ids;
	}

	@Override
	public boolean filterData(IsView isView) {
		// True keeps the row; rows without an id are always kept, and the check is a linear equals
		// search of the list.
		return isView.getId() == null || !ids.contains(isView.getId());
	}
}
