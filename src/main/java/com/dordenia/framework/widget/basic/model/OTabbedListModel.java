/*
 * Holds the tab list and all appearance settings for a tab strip. The constructor reads base
 * sizes, the body font and several blues from the shared UI adapter, and falls back to 5 px
 * spacing and 26 px height when the adapter returns zero or less. getItems returns the live list,
 * so callers add and remove tabs in place. selectedIndex is a plain int that is not adjusted when
 * items change, which is why getSelectedItem range-checks it. Spacing has only a getter and keeps
 * the value read at construction.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * 选项卡标签条的数据：各选项卡（键与显示名）、选中项，以及颜色、间距、圆角、加号按钮等外观
 */
public class OTabbedListModel {

	/**
	 * 选项卡宽度：固定宽度，或平分整条的宽度
	 */
	public enum TabbedItemType {
		FIXED_WIDTH, AUTOMATIC_STRETCH
	}

	/**
	 * 选项卡圆角朝上（标签在内容之上）或朝下
	 */
	public enum ItemDirectionType {
		UP, DOWN
	}

	/**
	 * 一个选项卡：键（name）与显示名（sname）
	 */
	public static class TabbedItem {

		private String name;

		private String sname;

		public TabbedItem(String name, String sname) {
			this.name = name;
			this.sname = sname;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSname() {
			return sname;
		}

		public void setSname(String sname) {
			this.sname = sname;
		}
	}

	/**
	 * Returned directly by getItems, so callers edit this list in place.
	 */
	private final List<TabbedItem> items = new ArrayList<TabbedItem>();

	/**
	 * -1 means no selection, and getSelectedItem treats any out-of-range value the same way.
	 */
	private int selectedIndex = -1;

	private TabbedItemType itemType = TabbedItemType.FIXED_WIDTH;

	private ItemDirectionType itemDirectionType = ItemDirectionType.UP;

	/**
	 * Has no default and stays null until set, unlike the item colors that the constructor fills
	 * in.
	 */
	private Color backGroundColor;

	private Color itemNoSelectedBackColor;

	private Color itemSelectedBackColor;

	private Color itemHoverBackColor;

	private Color itemPressedBackColor;

	private Color borderColor;

	private Color noSelectBorderColor;

	/**
	 * Text color for tabs; the selected tab has its own text color, white by default.
	 */
	private Color txtColor = Color.BLACK;

	private Color itemSelectedTxtColor = Color.WHITE;

	private Font font;

	/**
	 * Corner radius, 6 by default.
	 */
	private int roundSize = 6;

	/**
	 * headerSpace, leftSpace and bottomSpace all start at 0, and itemSpace starts at 2.
	 */
	private int headerSpace = 0;

	private int leftSpace = 0;

	private int itemSpace = 2;

	private int bottomSpace = 0;

	/**
	 * Defaults to 100; itemHeight comes from the adapter in the constructor.
	 */
	private int itemWidth = 100;

	private int itemHeight;

	/**
	 * Read once from SPACING, with no setter.
	 */
	private int space;

	private boolean hasAddBtn = false;

	/**
	 * Stored as a string rather than an image.
	 */
	private String imageAddBtn;

	private boolean showSetBtn = false;

	public OTabbedListModel() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		// Guards against a missing or non-positive setting: an adapter value of 0 gives 5.
		if (space <= 0) {
			space = 5;
		}
		itemHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		// The same guard for height: 0 gives 26.
		if (itemHeight <= 0) {
			itemHeight = 26;
		}
		font = adapter.getGlobalFont("BODY_FONT");
		// The selected, unselected, hover and pressed backgrounds come from the adapter; pressed
		// and both border colors share SOFT_BLUE.
		itemSelectedBackColor = adapter.getGlobalColor("BRIGHT_BLUE");
		itemNoSelectedBackColor = adapter.getGlobalColor("SOFT_BLUE1");
		itemHoverBackColor = adapter.getGlobalColor("LIGHT_BLUE");
		itemPressedBackColor = adapter.getGlobalColor("SOFT_BLUE");
		borderColor = adapter.getGlobalColor("SOFT_BLUE");
		noSelectBorderColor = adapter.getGlobalColor("SOFT_BLUE");
	}

	public List<TabbedItem> getItems() {
		return items;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * There is no range check here, so any int is stored.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * @return 选中的选项卡；没有选中项时为null
	 */
	public TabbedItem getSelectedItem() {
		// With 2 items, an index of 2 or -1 gives null instead of throwing.
		return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
	}

	public TabbedItemType getItemType() {
		return itemType;
	}

	public void setItemType(TabbedItemType itemType) {
		this.itemType = itemType;
	}

	public ItemDirectionType getItemDirectionType() {
		return itemDirectionType;
	}

	public void setItemDirectionType(ItemDirectionType itemDirectionType) {
		this.itemDirectionType = itemDirectionType;
	}

	public Color getBackGroundColor() {
		return backGroundColor;
	}

	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	public Color getItemNoSelectedBackColor() {
		return itemNoSelectedBackColor;
	}

	public void setItemNoSelectedBackColor(Color itemNoSelectedBackColor) {
		this.itemNoSelectedBackColor = itemNoSelectedBackColor;
	}

	public Color getItemSelectedBackColor() {
		return itemSelectedBackColor;
	}

	public void setItemSelectedBackColor(Color itemSelectedBackColor) {
		this.itemSelectedBackColor = itemSelectedBackColor;
	}

	public Color getItemHoverBackColor() {
		return itemHoverBackColor;
	}

	public void setItemHoverBackColor(Color itemHoverBackColor) {
		this.itemHoverBackColor = itemHoverBackColor;
	}

	public Color getItemPressedBackColor() {
		return itemPressedBackColor;
	}

	public void setItemPressedBackColor(Color itemPressedBackColor) {
		this.itemPressedBackColor = itemPressedBackColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public Color getNoSelectBorderColor() {
		return noSelectBorderColor;
	}

	public void setNoSelectBorderColor(Color noSelectBorderColor) {
		this.noSelectBorderColor = noSelectBorderColor;
	}

	public Color getTxtColor() {
		return txtColor;
	}

	public void setTxtColor(Color txtColor) {
		this.txtColor = txtColor;
	}

	public Color getItemSelectedTxtColor() {
		return itemSelectedTxtColor;
	}

	public void setItemSelectedTxtColor(Color itemSelectedTxtColor) {
		this.itemSelectedTxtColor = itemSelectedTxtColor;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Sets the same field as setFont, so the two setters replace the single font.
	 */
	public void setTxtFont(Font font) {
		this.font = font;
	}

	public int getRoundSize() {
		return roundSize;
	}

	public void setRoundSize(int roundSize) {
		this.roundSize = roundSize;
	}

	public int getHeaderSpace() {
		return headerSpace;
	}

	public void setHeaderSpace(int headerSpace) {
		this.headerSpace = headerSpace;
	}

	public int getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(int leftSpace) {
		this.leftSpace = leftSpace;
	}

	public int getItemSpace() {
		return itemSpace;
	}

	public void setItemSpace(int itemSpace) {
		this.itemSpace = itemSpace;
	}

	public int getBottomSpace() {
		return bottomSpace;
	}

	public void setBottomSpace(int bottomSpace) {
		this.bottomSpace = bottomSpace;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getSpace() {
		return space;
	}

	public boolean isHasAddBtn() {
		return hasAddBtn;
	}

	public void setHasAddBtn(boolean hasAddBtn) {
		this.hasAddBtn = hasAddBtn;
	}

	public String getImageAddBtn() {
		return imageAddBtn;
	}

	public void setImageAddBtn(String imageAddBtn) {
		this.imageAddBtn = imageAddBtn;
	}

	public boolean isShowSetBtn() {
		return showSetBtn;
	}

	public void setShowSetBtn(boolean showSetBtn) {
		this.showSetBtn = showSetBtn;
	}
}
