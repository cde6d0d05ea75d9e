/*
 * Holds one category block of the annotation panel: its category, display name, the category
 * chosen for the word, selection and press flags, and its bounds.
 */
package com.dordenia.app.explorer.widget.anno.widget;

import com.dordenia.app.explorer.data.constant.AnnotationType;

import java.awt.Rectangle;

/**
 * 标注面板上一个类别块：类别、显示名、位置与选中、按下状态
 */
public class AnnoOperBlock {

	private AnnotationType type;
	/** 用户为词选定的类型；未选时为null */
	private AnnotationType selectType;
	private String sname;
	/**
	 * The selected flag is kept apart from selectType; setting one never touches the other.
	 */
	private boolean selected;
	private boolean pressed;
	/**
	 * getRect returns this same instance and setRect changes it in place, so a caller that keeps
	 * the reference sees later bounds.
	 */
	private Rectangle rect = new Rectangle();

	public AnnoOperBlock(AnnotationType type, String sname) {
		this.type = type;
		this.sname = sname;
	}

	public AnnotationType getType() {
		return type;
	}

	public AnnotationType getSelectType() {
		return selectType;
	}

	public void setSelectType(AnnotationType selectType) {
		this.selectType = selectType;
	}

	public String getSname() {
		return sname;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public Rectangle getRect() {
		return rect;
	}

	public void setRect(int x, int y, int width, int height) {
		rect.setBounds(x, y, width, height);
	}
}
