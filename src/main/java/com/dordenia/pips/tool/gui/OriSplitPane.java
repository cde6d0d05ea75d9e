/*
 * A split pane that adds only a free-form component label; both constructors pass straight to
 * JSplitPane.
 */
package com.dordenia.pips.tool.gui;

import javax.swing.JSplitPane;

public class OriSplitPane extends JSplitPane 
{
	protected Object m_oComponentLabel = "KnSplitPane";

	public OriSplitPane()
	{
	}
	public OriSplitPane(int orientation_)
	{
		super(orientation_);
	}	
	public void setComponentLabel(Object _label)
	{
		m_oComponentLabel = _label;
	}
	public Object getComponentLabel()
	{
		return m_oComponentLabel;
	}
}
