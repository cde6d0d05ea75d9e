/*
 * Tabbed pane UI with settable tab colours, extra tab height and an optional gap above top tabs.
 * Every setter stores its value and calls refresh, which revalidates for size changes and repaints
 * for colour changes. The paint overrides fill and outline each tab, drop the focus ring and draw
 * one rectangle around the content area beside the tabs.
 */
package com.dordenia.pips.tool.gui.xplookandfeel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * 页签界面：页签的选中/未选中底色、选中页签的边框色和内容区边框色可设，页签可加高。
 */
public class XPTabbedPaneUI extends BasicTabbedPaneUI
{
	/**
	 * Added to every tab's height and accumulated: two calls with 4 give 8.
	 */
	int m_iIncreaseHeight = 0;
	boolean m_bNeedTopExtra = false;
	Color m_tabNoselectedColor = new Color(136, 159, 200);
	Color m_tabSelectedColor = new Color(205, 232, 255);
	Color m_tabSelectedBorderColor = new Color(74, 134, 204);
	Color m_contentBorderColor = new Color(74, 134, 204);

	public static ComponentUI createUI(JComponent c)
	{
		return new XPTabbedPaneUI();
	}

	public void increaseHeight(int px)
	{
		m_iIncreaseHeight += px;
		refresh();
	}

	public void setTabNoselectedBackgroundColor(Color c)
	{
		m_tabNoselectedColor = c;
		refresh();
	}

	public void setTabSelectedBackgroundColor(Color c)
	{
		m_tabSelectedColor = c;
		refresh();
	}

	public void setTabSelectedBorderColor(Color c)
	{
		m_tabSelectedBorderColor = c;
		refresh();
	}

	public void setContentBorderColor(Color c)
	{
		m_contentBorderColor = c;
		refresh();
	}

	public void setNeedTopExtra(boolean b)
	{
		m_bNeedTopExtra = b;
		refresh();
	}

	void refresh()
	{
		if (tabPane != null)
		{
			tabPane.revalidate();
			tabPane.repaint();
		}
	}

	@Override
	protected int calculateTabHeight(int placement, int tabIndex, int fontHeight)
	{
		return super.calculateTabHeight(placement, tabIndex, fontHeight) + m_iIncreaseHeight;
	}

	@Override
	protected Insets getTabAreaInsets(int placement)
	{
		Insets in = super.getTabAreaInsets(placement);
		// 3 extra pixels above the tabs, only for tabs placed at the top.
		if (m_bNeedTopExtra && placement == SwingConstants.TOP)
			return new Insets(in.top + 3, in.left, in.bottom, in.right);
		return in;
	}

	@Override
	protected void paintTabBackground(Graphics g, int placement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{
		g.setColor(isSelected ? m_tabSelectedColor : m_tabNoselectedColor);
		// Inset by one pixel on the sides and top so that the border drawn by paintTabBorder stays
		// visible.
		g.fillRect(x + 1, y + 1, w - 2, h - 1);
	}

	@Override
	protected void paintTabBorder(Graphics g, int placement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{
		g.setColor(isSelected ? m_tabSelectedBorderColor : m_contentBorderColor);
		// Height h rather than h - 1 runs the outline one pixel further down than the fill.
		// Unselected tabs take the content border colour.
		g.drawRect(x, y, w - 1, h);
	}

	/**
	 * Left empty so that no focus rectangle is drawn.
	 */
	@Override
	protected void paintFocusIndicator(Graphics g, int placement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected)
	{
	}

	@Override
	protected void paintContentBorder(Graphics g, int placement, int selectedIndex)
	{
		Rectangle bounds = tabPane.getBounds();
		Insets insets = tabPane.getInsets();
		int x = insets.left;
		int y = insets.top;
		int w = bounds.width - insets.left - insets.right;
		int h = bounds.height - insets.top - insets.bottom;
		int tabAreaHeight = calculateTabAreaHeight(placement, runCount, maxTabHeight);
		int tabAreaWidth = calculateTabAreaWidth(placement, runCount, maxTabWidth);
		// The tab area is cut from the side where the tabs sit. For TOP placement, height 200, no
		// insets and a 30-pixel tab area, the border starts at y 30 with height 170. Any placement
		// other than LEFT, RIGHT or BOTTOM is handled as TOP.
		switch (placement)
		{
			case SwingConstants.LEFT:
				x += tabAreaWidth;
				w -= tabAreaWidth;
				break;
			case SwingConstants.RIGHT:
				w -= tabAreaWidth;
				break;
			case SwingConstants.BOTTOM:
				h -= tabAreaHeight;
				break;
			default:
				y += tabAreaHeight;
				h -= tabAreaHeight;
		}
		g.setColor(m_contentBorderColor);
		g.drawRect(x, y, w - 1, h - 1);
	}
}
