/*
 * A final scroll pane that sets a plain 14-point font, holds a free-form component label and
 * listens to its own mouse events. A press delivered to the pane clears the selection of an
 * OriTable shown in the viewport, and that also resets the selection indexes saved in the table's
 * model.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

public final class OriScrollPane extends JScrollPane implements MouseListener
{
	protected Object m_oComponentLabel="OriScrollPane";
	public void clear(){
        removeAll();
    }
	public OriScrollPane()
	{
		init();
	}
	public OriScrollPane(Component view, int vsbPolicy, int hsbPolicy)
	{
		super(view, vsbPolicy, hsbPolicy);
		init();
	}
	public OriScrollPane(Component view)
	{
		super(view);
		init();
	}
	public OriScrollPane(int vsbPolicy, int hsbPolicy)
	{
		super(vsbPolicy, hsbPolicy);
		init();
	}
	public void init()
	{
		setFont(new Font("微软雅黑", Font.PLAIN, 14));
		addMouseListener(this);
	}
	public void setComponentLabel(Object _label)
	{
		m_oComponentLabel = _label;
	}
	public Object getComponentLabel()
	{
		return m_oComponentLabel;
	}
	public void mouseClicked(MouseEvent _event)
	{
	}
	public void mouseEntered(MouseEvent _event)
	{
	}
	public void mouseExited(MouseEvent _event)
	{
	}
	/**
	 * For an empty pane the viewport's view is null, so the instanceof test fails and the press
	 * does nothing.
	 */
	public void mousePressed(MouseEvent _event)
	{
		JViewport oViewport = getViewport();
		Component oComponent = oViewport.getView();
		if (oComponent instanceof OriTable)
		{
			OriTable oTable = (OriTable)oComponent;
			oTable.clearSelection();
		}
	}
	public void mouseReleased(MouseEvent _event)
	{
	}
}
