/*
 * Lays out and paints a strip of tabs for an OTabbedList. getItemRect is the single source of tab
 * geometry; getAddRect and getSetRect derive the add button and the settings arrow from it, and
 * paint uses all three, so hit tests made with these methods agree with what is drawn. The
 * listeners for the add button are kept here for callers to register and fire.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel.TabbedItem;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * 选项卡标签条的外观：算出各选项卡、加号按钮与设置按钮的位置并画出；
 * 点加号时要通知的监听者也记在这里
 */
public class OTabbedListUI extends ComponentUI {

	/**
	 * Returned as the live list, so callers add and remove listeners on it directly.
	 */
	private final List<ActionListener> addListeners = new ArrayList<ActionListener>();

	public List<ActionListener> getAddListeners() {
		return addListeners;
	}

	/**
	 * 第index个选项卡所占的区域
	 */
	public Rectangle getItemRect(OTabbedList list, int index) {
		OTabbedListModel m = list.getModel();
		int n = m.getItems().size();
		int h = m.getItemHeight();
		int y = m.getHeaderSpace();
		// Vertical room left after header, bottom space and one tab height; with isAlignBottom it
		// pushes the tabs down, e.g. height 40, header 4, bottom 2 and tab 24 give free 10 and y
		// 14.
		int free = list.getHeight() - m.getHeaderSpace() - m.getBottomSpace() - h;
		if (list.isAlignBottom() && free > 0) {
			y += free;
		}
		int w = m.getItemWidth();
		if (m.getItemType() == OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH && n > 0) {
			// Stretch mode divides the width left after the left space and, if shown, the square
			// add button plus one gap: width 300, left 10, tab height 24, gap 4 and 3 tabs give
			// total 262 and w = (262 - 8) / 3 = 84.
			int total = list.getWidth() - m.getLeftSpace() - (m.isHasAddBtn() ? h + m.getItemSpace() : 0);
			w = Math.max(1, (total - m.getItemSpace() * (n - 1)) / n);
		}
		// The index is not range-checked; in that example tab 1 starts at x = 10 + 1 * 88 = 98.
		return new Rectangle(m.getLeftSpace() + index * (w + m.getItemSpace()), y, w, h);
	}

	/**
	 * 加号按钮的区域；不显示时为null
	 */
	public Rectangle getAddRect(OTabbedList list) {
		OTabbedListModel m = list.getModel();
		if (!m.isHasAddBtn()) {
			return null;
		}
		int n = m.getItems().size();
		// With no tabs, a zero-width placeholder sits one gap left of the left space, so the add
		// button then starts exactly at the left space.
		Rectangle last = n > 0 ? getItemRect(list, n - 1) : new Rectangle(m.getLeftSpace() - m.getItemSpace(), getItemRect(list, 0).y, 0, m.getItemHeight());
		return new Rectangle(last.x + last.width + m.getItemSpace(), last.y, m.getItemHeight(), m.getItemHeight());
	}

	/**
	 * 选中项上设置按钮（弹出菜单）的区域；不显示时为null
	 */
	public Rectangle getSetRect(OTabbedList list) {
		OTabbedListModel m = list.getModel();
		if (!m.isShowSetBtn() || m.getSelectedItem() == null) {
			return null;
		}
		Rectangle r = getItemRect(list, m.getSelectedIndex());
		// Arrow square of at most 12 pixels, placed 4 pixels in from the tab's right edge and
		// centered vertically.
		int s = Math.min(12, r.height - 4);
		return new Rectangle(r.x + r.width - s - 4, r.y + (r.height - s) / 2, s, s);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		OTabbedList list = (OTabbedList) c;
		OTabbedListModel m = list.getModel();
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (m.getBackGroundColor() != null) {
			g2d.setColor(m.getBackGroundColor());
			g2d.fillRect(0, 0, c.getWidth(), c.getHeight());
		}
		if (m.getFont() != null) {
			g2d.setFont(m.getFont());
		}
		FontMetrics fm = g2d.getFontMetrics();
		int round = m.getRoundSize();
		boolean up = m.getItemDirectionType() != OTabbedListModel.ItemDirectionType.DOWN;
		for (int i = 0; i < m.getItems().size(); i++) {
			TabbedItem item = m.getItems().get(i);
			Rectangle r = getItemRect(list, i);
			boolean selected = i == m.getSelectedIndex();
			// Background priority: selected, then pressed, then hover, then normal.
			Color back = selected ? m.getItemSelectedBackColor()
					: i == list.getPressedIndex() ? m.getItemPressedBackColor()
					: i == list.getHoverIndex() ? m.getItemHoverBackColor() : m.getItemNoSelectedBackColor();
			Color border = selected ? m.getBorderColor() : m.getNoSelectBorderColor();
			fillItem(g2d, r, round, up, back, border);
			String text = item.getSname() == null ? "" : item.getSname();
			// Text room leaves 8 pixels of padding, plus 16 more on the selected tab when the
			// settings arrow is shown.
			int room = r.width - 8 - (selected && m.isShowSetBtn() ? 16 : 0);
			// Each pass drops two characters and appends an ellipsis, a net cut of one: "abcd"
			// becomes "ab…", then "a…", then "…", which ends the loop.
			while (text.length() > 1 && fm.stringWidth(text) > room) {
				text = text.substring(0, text.length() - 2) + "…";
			}
			g2d.setColor(selected ? m.getItemSelectedTxtColor() : m.getTxtColor());
			g2d.drawString(text, r.x + (r.width - fm.stringWidth(text)) / 2, r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
		}
		Rectangle add = getAddRect(list);
		if (add != null) {
			// The add image is looked up in the global image table by the model's key; without an
			// image, a plus sign inset by a quarter of the width is drawn.
			Image img = m.getImageAddBtn() == null ? null : UIAdapterUtil.getInstance().getGlobalImage(m.getImageAddBtn());
			if (img != null) {
				g2d.drawImage(img, add.x + (add.width - img.getWidth(null)) / 2, add.y + (add.height - img.getHeight(null)) / 2, null);
			} else {
				g2d.setColor(m.getTxtColor() == null ? Color.BLACK : m.getTxtColor());
				int p = add.width / 4;
				g2d.drawLine(add.x + p, add.y + add.height / 2, add.x + add.width - p, add.y + add.height / 2);
				g2d.drawLine(add.x + add.width / 2, add.y + p, add.x + add.width / 2, add.y + add.height - p);
			}
		}
		Rectangle set = getSetRect(list);
		if (set != null) {
			g2d.setColor(m.getItemSelectedTxtColor() == null ? Color.WHITE : m.getItemSelectedTxtColor());
			int[] xs = { set.x, set.x + set.width, set.x + set.width / 2 };
			int[] ys = { set.y + set.height / 3, set.y + set.height / 3, set.y + set.height * 5 / 6 };
			g2d.fillPolygon(xs, ys, 3);
		}
		g2d.dispose();
	}

	private void fillItem(Graphics2D g2d, Rectangle r, int round, boolean up, Color back, Color border) {
		// 只让朝外的一边带圆角：多画一截再裁掉
		Graphics2D g = (Graphics2D) g2d.create(r.x, r.y, r.width, r.height);
		// For upward tabs the shape extends round pixels below the clip, cutting off the bottom
		// corners; for downward tabs it starts round pixels above, cutting off the top corners.
		int y = up ? 0 : -round;
		if (back != null) {
			g.setColor(back);
			g.fillRoundRect(0, y, r.width, r.height + round, round, round);
		}
		if (border != null) {
			g.setColor(border);
			g.drawRoundRect(0, y, r.width - 1, r.height + round - 1, round, round);
		}
		g.dispose();
	}
}
