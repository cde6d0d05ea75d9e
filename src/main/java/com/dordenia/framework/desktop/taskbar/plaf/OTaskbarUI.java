/*
 * Paints the whole taskbar background through a copy of the Graphics: a flat fill, a dark line
 * along the top edge with a white line under it, and a short vertical divider. update is
 * overridden to call only paintBackground, so the default opaque fill and paint pass are skipped.
 */
package com.dordenia.framework.desktop.taskbar.plaf;

import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTaskbarUI extends BasicPanelUI
{

	private OTaskbar comp;
	UIAdapterUtil adapter;

	public static ComponentUI createUI(JComponent c)
	{
		OTaskbarUI panel = new OTaskbarUI(c);
		return panel;
	}

	public OTaskbarUI(JComponent component)
	{
		this.comp = (OTaskbar) component;
		adapter = UIAdapterUtil.getInstance();
	}

	@Override
	public void update(Graphics g, JComponent c)
	{
		paintBackground(g);
	}

	protected void paintBackground(Graphics g)
	{

		Graphics2D g2d = (Graphics2D) g.create();

		comp.getModel();

		g2d.setColor(adapter.getGlobalColor("SOFT_BLUE5"));
		g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());
		g2d.setColor(adapter.getGlobalColor("DARK_BLUE"));
		g2d.drawLine(0, 0, comp.getWidth(), 0);
		g2d.setColor(adapter.getGlobalColor("WHITE"));
		g2d.drawLine(0, 1, comp.getWidth(), 1);
		
		g2d.setColor(new Color(170,178,199));
		// The divider sits at the x that OTaskbar computed in addMainMenu and runs from 4 px below
		// the top to 4 px above the bottom.
		g2d.drawLine(comp.getSeperator(), 4, comp.getSeperator(), comp.getHeight()-4);
	}

}
