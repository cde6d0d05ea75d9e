/*
 * Stores the bounds and expanded flag of a region that can be expanded or collapsed; a new element
 * starts expanded, with empty bounds.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Rectangle;

/**
 * 可展开、收起的一块区域(如一列)：位置大小与是否展开
 */
public class BlockElement {

	private Rectangle bounds = new Rectangle();
	private boolean expanded = true;

	public Rectangle getBounds() {
		// The stored Rectangle itself is returned, and setBounds keeps the caller's instance, so
		// changing either rectangle later changes this element's bounds.
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
