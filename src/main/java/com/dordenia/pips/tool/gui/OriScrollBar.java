/*
 * A scroll bar whose constructors pass their arguments unchanged to JScrollBar and then set a
 * plain 14-point font through init.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Font;

import javax.swing.JScrollBar;

public class OriScrollBar extends JScrollBar
{
	public OriScrollBar()
	{
		init();
	}
	public OriScrollBar(int _orientation)
	{
		super(_orientation);
		init();
	}
	public OriScrollBar(int _orientation, int _value, int _extent, int _min, int _max)
	{
		super(_orientation, _value, _extent, _min, _max);
		init();
	}
	protected void init()
	{
		setFont(new Font("微软雅黑", Font.PLAIN, 14));
	}
}
