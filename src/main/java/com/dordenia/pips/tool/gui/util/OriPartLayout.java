/*
 * Layout manager that places every visible child on the same rectangle: the container minus its
 * own insets and minus the extra margin given to the constructor. Preferred and minimum sizes are
 * the largest child size plus both sets of margins. Children are read from the container on each
 * call, so the add and remove hooks keep no state.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * 分区面板的布局：每个可见子组件都铺满容器去掉边距后的区域。
 */
public class OriPartLayout implements LayoutManager
{
	Insets m_insets;

	public OriPartLayout(Insets insets)
	{
		m_insets = insets == null ? new Insets(0, 0, 0, 0) : insets;
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return layoutSize(parent, false);
	}

	Dimension layoutSize(Container parent, boolean preferred)
	{
		int w = 0, h = 0;
		for (Component c : parent.getComponents())
		{
			if (!c.isVisible())
				continue;
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			w = Math.max(w, d.width);
			h = Math.max(h, d.height);
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right + m_insets.left + m_insets.right,
				h + in.top + in.bottom + m_insets.top + m_insets.bottom);
	}

	public void layoutContainer(Container parent)
	{
		Insets in = parent.getInsets();
		int x = in.left + m_insets.left;
		int y = in.top + m_insets.top;
		// With width 100, no container insets and a margin of 5 on each side, x is 5 and w is 90.
		// Margins wider than the container are clamped to zero when the bounds are set.
		int w = parent.getWidth() - x - in.right - m_insets.right;
		int h = parent.getHeight() - y - in.bottom - m_insets.bottom;
		for (Component c : parent.getComponents())
		{
			if (c.isVisible())
				c.setBounds(x, y, Math.max(0, w), Math.max(0, h));
		}
	}
}
