/*
 * Keeps the ordered message items and rebuilds from them, on every change, one row rectangle per
 * item and a smaller delete square at the row's right end. A LinkedHashMap holds these in
 * insertion order. Mouse probes hit-test the rows to record the hover item, whether the pointer is
 * on its delete square, and the pressed item; a press over an item also fires a selection. Every
 * mutation and every probe fires a state change so the view repaints.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息条目列表的模型：条目、各条目与其删除区的位置、移过与按下的条目、滚动位置
 */
public class ODrawerItemListModel extends OBaseListModel {

	private List<OItem> items = new ArrayList<OItem>();

	private Map<OItem, Rectangle> itemPosList = new LinkedHashMap<OItem, Rectangle>();

	private Map<OItem, Rectangle> deleteList = new LinkedHashMap<OItem, Rectangle>();

	private OItem hoverItem;

	private OItem pressedItem;

	private boolean hoverOnDel;

	private int scrollPos;

	private int compWidth;

	private int itemHeight;

	private int space;

	public ODrawerItemListModel() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		// Row height is two body-font lines plus four spacing units, matching the two text lines
		// the UI draws. Width starts at 600 until setSize changes it.
		itemHeight = 2 * adapter.getStringH(adapter.getGlobalFont("BODY_FONT")) + 4 * space;
		compWidth = 600;
	}

	public void addItem(String itemId, Image itemIcon, List<String> itemTexts, boolean isRead) {
		addItem(new OItem(itemId, itemIcon, itemTexts, isRead));
	}

	public void addItem(OItem item) {
		items.add(item);
		relayout();
	}

	public void removeItem(OItem item) {
		items.remove(item);
		// Clears the hover and press references to the removed item so the view does not highlight
		// a row that no longer exists.
		if (hoverItem == item) {
			hoverItem = null;
		}
		if (pressedItem == item) {
			pressedItem = null;
		}
		relayout();
	}

	public void clearItems() {
		items.clear();
		hoverItem = null;
		pressedItem = null;
		relayout();
	}

	/**
	 * 按条目顺序自上而下排出各条目及其右端删除区的位置
	 */
	private void relayout() {
		itemPosList.clear();
		deleteList.clear();
		int y = 0;
		// Example: itemHeight 40, space 5 and compWidth 600 give delSize 20 and a delete square at
		// x 570, y 10 in the first row; the second row starts at y 40.
		int delSize = itemHeight / 2;
		for (OItem item : items) {
			itemPosList.put(item, new Rectangle(0, y, compWidth, itemHeight));
			deleteList.put(item, new Rectangle(compWidth - delSize - 2 * space, y + (itemHeight - delSize) / 2, delSize, delSize));
			y += itemHeight;
		}
		fireStateChanged();
	}

	/**
	 * 按点（已加上滚动位置）找出条目，记下移过或按下的条目；按下时通知选中
	 */
	public void probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag) {
		OItem hit = null;
		for (Map.Entry<OItem, Rectangle> en : itemPosList.entrySet()) {
			if (en.getValue().contains(pt)) {
				hit = en.getKey();
				break;
			}
		}
		switch (type) {
		case HOVER:
			hoverItem = hit;
			Rectangle del = hit == null ? null : deleteList.get(hit);
			// hoverOnDel needs the point to lie inside both the row and its delete square.
			hoverOnDel = del != null && del.contains(pt);
			break;
		case PRESSED:
			pressedItem = hit;
			if (hit != null) {
				fireItemSelected(hit);
			}
			break;
		// CLEAR drops the hover, press and delete-hover state.
		default:
			hoverItem = null;
			pressedItem = null;
			hoverOnDel = false;
			break;
		}
		fireStateChanged();
	}

	public List<OItem> getOItems() {
		return items;
	}

	public int getItemCount() {
		return items.size();
	}

	public Map<OItem, Rectangle> getItemPosList() {
		return itemPosList;
	}

	public Map<OItem, Rectangle> getDeleteList() {
		return deleteList;
	}

	public OItem getHoverItem() {
		return hoverItem;
	}

	public OItem getPressedItem() {
		return pressedItem;
	}

	public boolean isHoverOnDel() {
		return hoverOnDel;
	}

	public int getScrollPos() {
		return scrollPos;
	}

	public void setScrollPos(int scrollPos) {
		this.scrollPos = scrollPos;
	}

	/**
	 * Total content height for scrolling: for example, 5 items of height 40 give 200.
	 */
	public int getScrollViewHeight() {
		return items.size() * itemHeight;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getSpace() {
		return space;
	}

	public int getCompWidth() {
		return compWidth;
	}

	public void setSize(int w, int h) {
		// Widths of zero or less, and an unchanged width, are ignored, so a relayout and a change
		// event happen only on a real width change.
		if (w > 0 && w != compWidth) {
			compWidth = w;
			relayout();
		}
	}
}
