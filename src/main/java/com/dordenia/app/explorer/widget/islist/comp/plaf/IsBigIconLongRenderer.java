/*
 * Big-icon cell: a centred full-size icon with title and update time below it.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

/**
 * 大图标视图的格子：图标在上，标题与更新时间在下
 */
public class IsBigIconLongRenderer extends IsSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public IsBigIconLongRenderer() {
		super(true, false);
		setHorizontalAlignment(CENTER);
		setHorizontalTextPosition(CENTER);
		setVerticalTextPosition(BOTTOM);
	}
}
