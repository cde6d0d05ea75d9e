/*
 * Middle-view cell: a small icon beside a one-line title.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

/**
 * 中图标（列表）视图的格子：小图标与标题
 */
public class IsMiddleSimpleRenderer extends IsSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public IsMiddleSimpleRenderer() {
		super(false, true);

	}
}
