/*
 * Renderer for the detail view's name column, with the text right of the icon and an 8-pixel gap.
 */
package com.dordenia.framework.widget.basic.fileList.plaf;

/**
 * 详细信息视图的名称列：图标在左，名称在右
 */
public class FileDetailSimpleRenderer extends FileSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public FileDetailSimpleRenderer() {
		setHorizontalTextPosition(RIGHT);
		setIconTextGap(8);
	}
}
