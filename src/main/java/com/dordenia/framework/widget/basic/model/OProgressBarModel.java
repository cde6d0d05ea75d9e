/*
 * Holds the foreground and background colors of a progress bar, each with a fixed RGB default and
 * a setter. It keeps no progress value itself.
 */
package com.dordenia.framework.widget.basic.model;

import java.awt.Color;

/**
 * 进度条的颜色
 */
public class OProgressBarModel {

	private Color foregroundColor = new Color(60, 141, 222);

	private Color backgroundColor = new Color(227, 237, 249);

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
