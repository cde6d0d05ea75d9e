/*
 * Detail title cell: a small icon beside the title, with the update time beneath.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

/**
 * 详细信息视图的标题格：小图标、标题，下一行为更新时间
 */
public class IsDetailLongRenderer extends IsSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public IsDetailLongRenderer() {
		super(true, true);

	}
}
