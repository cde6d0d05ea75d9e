/*
 * Titled border with an etched edge in white and grey, default title justification and position,
 * and a plain 14-point title font in black.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class OriTitleBorder extends TitledBorder
{

	public OriTitleBorder(String _title)
	{
		super(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),
				_title,
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font("微软雅黑",Font.PLAIN,14),
				Color.black);
	}
	
}
