/*
 * Copies the parallel input arrays into arrays of exactly count entries, filling in defaults where
 * inputs are missing or short, so every index below count is filled in all four arrays. The
 * selection is stored as an id object, and indexOf finds its position. The alignment defaults to
 * CENTER.
 */
package com.dordenia.framework.widget.basic.model;

import java.awt.Image;

/**
 * 左侧菜单的数据：各项的图标、文字、编号与是否画提示圆点，以及当前选中项与对齐方式
 */
public class OMenuModel {

	/**
	 * 菜单项在菜单区中的对齐
	 */
	public enum MenuAlign {
		TOP, CENTER, BOTTOM
	}

	private final Image[] images;

	private final String[] texts;

	private final Boolean[] drawCircle;

	private final String[] ids;

	private Object selectedId;

	private MenuAlign menuAlign = MenuAlign.CENTER;

	/**
	 * @param drawCircle 各项是否画提示圆点
	 * @param hoverCircle 悬停时是否画提示圆点（不另作显示）
	 */
	public OMenuModel(Image[] images, String[] texts, Boolean[] drawCircle, Boolean[] hoverCircle, int count, String[] ids) {
		this.images = new Image[count];
		this.texts = new String[count];
		this.drawCircle = new Boolean[count];
		this.ids = new String[count];
		// The defaults are no image, empty text, no dot, and an id equal to the index as a string.
		// Count 3 with ids {"a"} gives ids a, 1, 2. Entries beyond count are dropped.
		for (int i = 0; i < count; i++) {
			this.images[i] = images != null && i < images.length ? images[i] : null;
			this.texts[i] = texts != null && i < texts.length ? texts[i] : "";
			// Null entries become false, so isDrawCircle can unbox safely.
			this.drawCircle[i] = drawCircle != null && i < drawCircle.length && Boolean.TRUE.equals(drawCircle[i]);
			this.ids[i] = ids != null && i < ids.length ? ids[i] : String.valueOf(i);
		}
	}

	public int getCount() {
		return ids.length;
	}

	public Image getImage(int i) {
		return images[i];
	}

	public String getText(int i) {
		return texts[i];
	}

	public boolean isDrawCircle(int i) {
		return drawCircle[i];
	}

	public String getId(int i) {
		return ids[i];
	}

	/**
	 * A linear search with equals that returns -1 when no id matches.
	 */
	public int indexOf(Object id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public Object getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(Object selectedId) {
		this.selectedId = selectedId;
	}

	public MenuAlign getMenuAlign() {
		return menuAlign;
	}

	public void setMenuAlign(MenuAlign menuAlign) {
		this.menuAlign = menuAlign;
	}
}
