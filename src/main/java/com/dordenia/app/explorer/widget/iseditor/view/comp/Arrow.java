/*
 * Holds the icon and the hover and pressed flags of one arrow drawn between two path levels; it
 * only stores state and paints nothing.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import java.awt.Image;

/**
 * 路径选择器中两级路径之间的箭头：图标与悬停、按下状态
 */
public class Arrow {

	private Image icon;
	private boolean click;
	private boolean rollover;

	public Arrow(Image icon) {
		this.icon = icon;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public boolean isRollover() {
		return rollover;
	}

	public void setRollover(boolean rollover) {
		this.rollover = rollover;
	}
}
