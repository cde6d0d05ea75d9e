/*
 * Implemented by the phone-source and extension filters; each implementation looks at one FileItem
 * at a time.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FileItem;

/**
 * 文件列表的过滤条件：返回true的项才列出
 */
public interface OListTableFilter {

	public boolean filterData(FileItem file);
}
