/*
 * Stores one vertical alignment that starts at TOP. The setter maps null back to TOP, so the
 * getter never returns null.
 */
package com.dordenia.framework.widget.basic.model;

/**
 * 选项卡面板的数据：选项卡在标签条中靠上还是靠下
 */
public class OTabbedPaneModel {

	/**
	 * 选项卡在标签条中的竖直对齐
	 */
	public enum VerticalAlign {
		TOP, BOTTOM
	}

	private VerticalAlign verticalAlign = VerticalAlign.TOP;

	public VerticalAlign getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(VerticalAlign verticalAlign) {
		this.verticalAlign = verticalAlign == null ? VerticalAlign.TOP : verticalAlign;
	}
}
