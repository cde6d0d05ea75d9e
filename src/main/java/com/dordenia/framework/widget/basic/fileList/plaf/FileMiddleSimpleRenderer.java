/*
 * Like the detail renderer but with a 4-pixel gap between icon and text, for list-view cells.
 */
package com.dordenia.framework.widget.basic.fileList.plaf;

/**
 * 列表视图的格子：图标在左，名称在右
 */
public class FileMiddleSimpleRenderer extends FileSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public FileMiddleSimpleRenderer() {
		setHorizontalTextPosition(RIGHT);
		setIconTextGap(4);
	}
}
