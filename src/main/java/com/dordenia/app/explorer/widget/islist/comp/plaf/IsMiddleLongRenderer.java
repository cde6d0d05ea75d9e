/*
 * Middle-view cell: a small icon, with the title over the update time.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

/**
 * 中图标（列表）视图的格子：小图标、标题，下一行为更新时间
 */
public class IsMiddleLongRenderer extends IsSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public IsMiddleLongRenderer() {
		super(true, true);

	}
}
