/*
 * Holds the data of the path selector's dropdown: the items, plus the item height, text margin and
 * font, which are read once in the constructor with fallbacks. It also holds fixed rollover and
 * text colors.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * 路径选择器下拉面板的数据：各项、项高、文字左边距、字体与颜色
 */
public class OPathSelectorPaneModel {

	private List<OInnerObject> nodes = new ArrayList<OInnerObject>();

	private int itemHeight;

	private int margin_x;

	private Font font;

	/**
	 * Both colors are fixed and have no setter.
	 */
	private Color rolloverColor = new Color(0xd8, 0xea, 0xf8);

	private Color textColor = Color.BLACK;

	public OPathSelectorPaneModel() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// A missing or non-positive configured height falls back to 26 pixels.
		itemHeight = adapter.getLocalBaseSize("OPATHSELECTOR_MENUITEM_HEIGHT");
		if (itemHeight <= 0) {
			itemHeight = 26;
		}
		// The margin is two spacings, falling back to 10 when that is not positive, so SPACING 0
		// gives 10.
		margin_x = adapter.getGlobalBaseSize("SPACING") * 2;
		if (margin_x <= 0) {
			margin_x = 10;
		}
		// The font is captured once here, so later font changes in the adapter are not picked up.
		font = adapter.getGlobalFont("BODY_FONT");
	}

	public List<OInnerObject> getNodes() {
		return nodes;
	}

	public void setNodes(List<OInnerObject> nodes) {
		this.nodes = nodes == null ? new ArrayList<OInnerObject>() : nodes;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getMargin_x() {
		return margin_x;
	}

	public Font getFont() {
		return font;
	}

	public Color getRolloverColor() {
		return rolloverColor;
	}

	public Color getTextColor() {
		return textColor;
	}
}
