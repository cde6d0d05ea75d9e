/*
 * Holds popup appearance: a background color or background image, plus an x position on that
 * image. The margin is not stored; it is read from the global SPACING size on every call, so it
 * follows the adapter's current value.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * 弹出菜单的外观：背景色，或背景图（bgImgX为背景图上指向触发处的位置）与边距
 */
public class OPopupMenuModel {

	private Color backgroundColor;

	private BufferedImage bgImg;

	private int bgImgX;

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public BufferedImage getBgImg() {
		return bgImg;
	}

	public void setBgImg(BufferedImage bgImg) {
		this.bgImg = bgImg;
	}

	public int getBgImgX() {
		return bgImgX;
	}

	public void setBgImgX(int bgImgX) {
		this.bgImgX = bgImgX;
	}

	/** 边距 */
	public int getSpace() {
		return UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	}
}
