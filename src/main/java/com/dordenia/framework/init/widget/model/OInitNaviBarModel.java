/*
 * Observable state for `OInitNaviBar`. Changes to width, selection and font call
 * `fireStateChanged`, which repaints the bar. The titles are fixed at construction.
 */
package com.dordenia.framework.init.widget.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;

/**
 * 向导导航条的数据：各步的标题、每项宽度和当前步
 */
public class OInitNaviBarModel extends DordeniaBasePanelModel {

	private Object[] titles;

	/**
	 * When zero (the default), the view divides its width evenly among the titles.
	 */
	private int barItemWidth;

	/**
	 * Starts at 0 even when there are no titles.
	 */
	private int selectIndex;

	private Font naviFont;

	public OInitNaviBarModel(Object[] titles) {
		// A null title array becomes an empty one, so `titles.length` is always safe to read.
		this.titles = titles == null ? new Object[0] : titles;
		naviFont = UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT");
	}

	public Object[] getTitles() {
		return titles;
	}

	public int getBarItemWidth() {
		return barItemWidth;
	}

	public void setBarItemWidth(int barItemWidth) {
		this.barItemWidth = barItemWidth;
		fireStateChanged();
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	/**
	 * @throws Exception 序号不在各步范围内时
	 */
	public void setSelectIndex(int selectIndex) throws Exception {
		// With no titles every index is rejected. With 3 titles only 0 to 2 pass, and 3 reports
		// "out of 0..2".
		if (selectIndex < 0 || selectIndex >= titles.length) {
			throw new Exception("navigation index " + selectIndex + " is out of 0.." + (titles.length - 1));
		}
		this.selectIndex = selectIndex;
		fireStateChanged();
	}

	public Font getNaviFont() {
		return naviFont;
	}

	public void setNaviFont(Font naviFont) {
		this.naviFont = naviFont;
		fireStateChanged();
	}
}
