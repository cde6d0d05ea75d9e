/*
 * Tree UI that can paint a vertical gradient behind selected rows before the base class draws the
 * row, and that exposes the protected row layout cache. XPLookAndFeel registers it as TreeUI, and
 * setGradient turns the fill on or off and repaints.
 */
package com.dordenia.pips.tool.gui.xplookandfeel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;

/**
 * 树界面：可用渐变色画出选中行自节点起至右缘的底色，并公开行布局缓存。
 */
public class XPCustomTreeUI extends BasicTreeUI
{
	boolean m_bGradient = false;
	Color m_gradientFrom = new Color(205, 232, 255);
	Color m_gradientTo = new Color(136, 159, 200);

	/**
	 * UIDefaults calls this static factory by reflection, so each tree gets its own instance.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new XPCustomTreeUI();
	}

	public void setGradient(boolean b)
	{
		m_bGradient = b;
		if (tree != null)
			tree.repaint();
	}

	public AbstractLayoutCache getTreeState()
	{
		return treeState;
	}

	@Override
	protected void paintRow(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row,
			boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
	{
		if (m_bGradient && tree.isRowSelected(row))
		{
			Graphics2D g2 = (Graphics2D) g;
			Paint old = g2.getPaint();
			g2.setPaint(new GradientPaint(0, bounds.y, m_gradientFrom, 0, bounds.y + bounds.height, m_gradientTo));
			// The fill starts at the node's x and runs to the tree's right edge, leaving the
			// indent area unfilled.
			g2.fillRect(bounds.x, bounds.y, tree.getWidth() - bounds.x, bounds.height);
			// The old paint is restored so the base row drawing is not tinted.
			g2.setPaint(old);
		}
		// Called after the fill so that the node renders on top of it.
		super.paintRow(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
	}
}
