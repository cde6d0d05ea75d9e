/*
 * Split pane divider that paints itself: a fill in m_controlColor, optional lines along the left
 * and top edges in m_lineColor, then its child components. Each setter changes one field and
 * repaints.
 */
package com.dordenia.pips.tool.gui.xplookandfeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * 分隔条：以底色填充，左边与上边的边线可关闭。
 */
public class XPSplitPaneDivider extends BasicSplitPaneDivider
{
	Color m_controlColor = new Color(168, 208, 240);
	Color m_lineColor = new Color(74, 134, 204);
	boolean m_bDrawLeftBorder = true;
	boolean m_bDrawTopBorder = true;

	public XPSplitPaneDivider(BasicSplitPaneUI ui)
	{
		super(ui);
	}

	public void setControlColor(Color c)
	{
		m_controlColor = c;
		repaint();
	}

	public void setDrawLeftBorder(boolean b)
	{
		m_bDrawLeftBorder = b;
		repaint();
	}

	public void setDrawTopBorder(boolean b)
	{
		m_bDrawTopBorder = b;
		repaint();
	}

	@Override
	public void paint(Graphics g)
	{
		// super.paint is not called, so this drawing replaces the base divider drawing.
		Dimension d = getSize();
		// A null control colour skips the fill.
		if (m_controlColor != null)
		{
			g.setColor(m_controlColor);
			g.fillRect(0, 0, d.width, d.height);
		}
		g.setColor(m_lineColor);
		if (m_bDrawLeftBorder)
			g.drawLine(0, 0, 0, d.height - 1);
		if (m_bDrawTopBorder)
			g.drawLine(0, 0, d.width - 1, 0);
		// 画出一键展开的小按钮等子组件
		super.paintComponents(g);
	}
}
