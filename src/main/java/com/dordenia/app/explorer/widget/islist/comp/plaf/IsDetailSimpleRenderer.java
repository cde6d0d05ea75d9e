/*
 * Detail title cell: a small icon beside a one-line title.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

/**
 * 详细信息视图的标题格：小图标与标题
 */
public class IsDetailSimpleRenderer extends IsSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public IsDetailSimpleRenderer() {
		super(false, true);

	}
}
