/*
 * Holds the two link colors, normal and hover, each with a fixed RGB default and a setter. Nothing
 * here reacts when they change.
 */
package com.dordenia.framework.widget.basic.model;

import java.awt.Color;

/**
 * 链接的颜色：常态与悬停
 */
public class OHrefModel {

	private Color normalColor = new Color(31, 78, 140);

	private Color hoverColor = new Color(243, 152, 0);

	public Color getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(Color normalColor) {
		this.normalColor = normalColor;
	}

	public Color getHoverColor() {
		return hoverColor;
	}

	public void setHoverColor(Color hoverColor) {
		this.hoverColor = hoverColor;
	}
}
