/*
 * Rejects file items whose source equals DataSource.Phone and accepts all other items.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;

/**
 * 不列出手机上的文件
 */
public class OFileListPhoneFilter implements OListTableFilter {

	public boolean filterData(FileItem file) {
		return !DataSource.Phone.equals(file.getSource());
	}
}
