/*
 * Hides nodes that come from a phone and shows everything else.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.element.FileNode;

/**
 * 文件树只显示本机的文件夹(不显示手机)
 */
public class OLocalFileTreeFilterImpl implements OLocalFileTreeFilter {

	public boolean filter(FileNode node) {
		// The comparison is written this way round so a node with a null source does not throw and
		// is shown.
		return !DataSource.Phone.equals(node.getSource());
	}
}
