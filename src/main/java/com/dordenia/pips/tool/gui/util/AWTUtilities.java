/*
 * Static helpers that move a window to the centre of the screen's usable area or of another
 * showing window. They use the window's current size, so they belong after it has been sized.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * 窗口定位工具。
 */
public class AWTUtilities
{
	/**
	 * 把窗口放到屏幕可用区域的中央。
	 */
	public static void centreOnScreen(Window window)
	{
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = window.getSize();
		// Clamped at zero so a window larger than the usable area starts at the area's top-left
		// corner.
		int x = screen.x + Math.max(0, (screen.width - size.width) / 2);
		int y = screen.y + Math.max(0, (screen.height - size.height) / 2);
		window.setLocation(x, y);
	}

	/**
	 * 把 child 放到 parent 的中央；parent 为空或不可见时放到屏幕中央。
	 */
	public static void centreOnWindow(Window parent, Window child)
	{
		if (parent == null || !parent.isShowing())
		{
			centreOnScreen(child);
			return;
		}
		Point p = parent.getLocationOnScreen();
		Dimension ps = parent.getSize();
		Dimension cs = child.getSize();
		// These offsets are not clamped, so a child wider than its parent starts left of it.
		child.setLocation(p.x + (ps.width - cs.width) / 2, p.y + (ps.height - cs.height) / 2);
	}
}
