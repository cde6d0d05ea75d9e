/*
 * Predicate deciding whether a snippet may enter the list model.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.app.explorer.data.entity.IsView;

/**
 * 信息片段列表的过滤：返回false的片段不放入列表
 */
public interface IsListTableFilter {

	boolean filterData(IsView isView);
}
