/*
 * Image icon that records the position where it was last painted, so that a click in the same
 * coordinates can be tested against its bounds. It also carries an operation id for the caller.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * 页签上的关闭图标：记住自己所属的操作号和最后一次画出的位置，
 * 以便判断页签上的一次点击是否落在图标上。
 */
public class OriImageIcon extends ImageIcon
{
	String m_operation;
	/**
	 * Negative until the first paint; IsSelected reports false in that state.
	 */
	int m_x = -1;
	int m_y = -1;

	public OriImageIcon(URL url, String operationId)
	{
		super(url);
		m_operation = operationId;
	}

	@Override
	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
		m_x = x;
		m_y = y;
		super.paintIcon(c, g, x, y);
	}

	/**
	 * 坐标与画图标时相同（页签面板的坐标）；图标还没画过时为 false。
	 */
	public boolean IsSelected(int x, int y)
	{
		if (m_x < 0 || m_y < 0)
			return false;
		// The right and bottom edges are exclusive: a 16-pixel icon painted at x 10 covers 10 to
		// 25.
		return x >= m_x && x < m_x + getIconWidth() && y >= m_y && y < m_y + getIconHeight();
	}

	public String getOperation()
	{
		return m_operation;
	}
}
