/*
 * Accepts every non-file item, and every item when no format is set. Otherwise it compares the
 * item's format with dformat, minus an optional leading dot, ignoring case.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FileItem;

/**
 * 只列出文件夹和扩展名为dformat(如".cybak"，不分大小写)的文件
 */
public class OFileListTableFileFilter implements OListTableFilter {

	private String dformat;

	public String getDformat() {
		return dformat;
	}

	public void setDformat(String dformat) {
		this.dformat = dformat;
	}

	public boolean filterData(FileItem file) {
		if (!file.isIsFile() || dformat == null || dformat.isEmpty()) {
			return true;
		}
		// Both ".cybak" and "cybak" match an item whose format is "CYBAK".
		String ext = dformat.startsWith(".") ? dformat.substring(1) : dformat;
		return file.getFormat().equalsIgnoreCase(ext);
	}
}
