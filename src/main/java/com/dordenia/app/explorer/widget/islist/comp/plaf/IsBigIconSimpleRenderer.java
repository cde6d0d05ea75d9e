/*
 * Big-icon cell: a centred full-size icon with only the title below it.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

/**
 * 大图标视图的格子：图标在上，标题在下
 */
public class IsBigIconSimpleRenderer extends IsSimpleRenderer {

	private static final long serialVersionUID = 1L;

	public IsBigIconSimpleRenderer() {
		super(false, false);
		setHorizontalAlignment(CENTER);
		setHorizontalTextPosition(CENTER);
		setVerticalTextPosition(BOTTOM);
	}
}
