/*
 * A tabbed pane with a plain 14-point font and a free-form component label; each instance loads a
 * close icon resource when its fields are initialised, before init runs.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

public class OriTabbedPane extends JTabbedPane
{
	ImageIcon icon = new ImageIcon(getClass().getResource("/resources/stdclose.gif")); 
	protected Object m_oComponentLabel = "OriTabbedPane";

	public OriTabbedPane()
	{
		init();
	}
	
	protected void init()
	{
		setFont(new Font("微软雅黑", Font.PLAIN, 14));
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
