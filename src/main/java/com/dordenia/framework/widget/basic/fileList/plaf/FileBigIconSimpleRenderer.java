/*
 * Renderer for big-icon cells that centres the label and places the text beneath the icon.
 */
package com.dordenia.framework.widget.basic.fileList.plaf;

/**
 * 大图标视图的格子：图标在上，名称在下
 */
public class FileBigIconSimpleRenderer extends FileSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public FileBigIconSimpleRenderer() {
		setHorizontalAlignment(CENTER);
		setHorizontalTextPosition(CENTER);
		setVerticalTextPosition(BOTTOM);
	}
}
