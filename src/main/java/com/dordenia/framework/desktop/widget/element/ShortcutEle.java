/*
 * Holds one desktop shortcut's display data as plain properties. `ODesktopShortcut` reads it
 * through its model on each paint and on each click.
 */
package com.dordenia.framework.desktop.widget.element;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * 桌面快捷方式的元素：对象键、文字、提示、三种状态的图片，文字相对图片的偏移（x、y），以及可选的图片区域
 */
public class ShortcutEle {

	/**
	 * Key copied into each click event, so listeners can tell which shortcut was clicked.
	 */
	private Object obj;
	private String text;
	private String tip;
	private int x;
	private int y;
	/**
	 * When pressed or hover images are null, painting falls back to this image.
	 */
	private Image normalImage;
	private Image hoverImage;
	private Image clickImage;
	/**
	 * When null, the view draws the image as a square centred at the top, sized to leave room for
	 * the text.
	 */
	private Rectangle rect;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public Image getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(Image normalImage) {
		this.normalImage = normalImage;
	}

	public Image getHoverImage() {
		return hoverImage;
	}

	public void setHoverImage(Image hoverImage) {
		this.hoverImage = hoverImage;
	}

	public Image getClickImage() {
		return clickImage;
	}

	public void setClickImage(Image clickImage) {
		this.clickImage = clickImage;
	}

	public Rectangle getRect() {
		return rect;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
	}
}
