/*
 * Header bar that paints its normal panel background and then a white vertical line at each x
 * added through addSep.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 表头条：背景色上放各列的标题，列之间画竖的分隔线
 */
public class OTableHeaderEx extends JPanel {

	private static final long serialVersionUID = 1L;

	private List<Integer> seps = new ArrayList<Integer>();

	/**
	 * 在横坐标x处加一条分隔线
	 */
	public void addSep(int x) {
		seps.add(x);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		g.setColor(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));
		for (int x : seps) {
			// Each line is inset by the global spacing top and bottom; with spacing 4 and height
			// 30 it runs from y=4 to y=26.
			g.drawLine(x, space, x, getHeight() - space);
		}
	}
}
