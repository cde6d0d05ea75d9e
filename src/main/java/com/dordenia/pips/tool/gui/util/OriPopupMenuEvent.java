/*
 * Event object passing a source, an arbitrary label and an optional point to
 * OriPopupMenuListener.setupPopupMenu.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Point;
import java.util.EventObject;

public class OriPopupMenuEvent  extends EventObject
{
	
	protected Object m_oLabel=null;
	protected Point m_oPoint=null;
	
	public OriPopupMenuEvent(Object _source,Object _label,Point _point)
	{
		super(_source);
		m_oLabel=_label;
		m_oPoint=_point;
	}
	public OriPopupMenuEvent(Object _source,Object _label)
	{
		super(_source);
		m_oLabel=_label;
	}

	public OriPopupMenuEvent(Object _source)
	{
		super(_source);
	}	
	public void setLabel(Object _label)
	{
		m_oLabel=_label;
	}
	public Object getLabel()
	{
		return m_oLabel;
	}
	public void setPoint(Point _point)
	{
		m_oPoint=_point;
	}
	
	/**
	 * Returns -1 when no point is set, as after the one- or two-argument constructors; getY
	 * behaves the same way.
	 */
	public int getX()
	{
		if(m_oPoint != null)
			return m_oPoint.x;
		else
			return -1;
	}
	public int getY()
	{
		if(m_oPoint != null)
			return m_oPoint.y;
		else
			return -1;
	}
	

}
