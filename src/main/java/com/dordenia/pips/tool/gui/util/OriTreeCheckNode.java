/*
 * OriTreeNode that also stores a checked flag, set by the constructor or setChecked and read by
 * isChecked.
 */
package com.dordenia.pips.tool.gui.util;

public class OriTreeCheckNode extends OriTreeNode
{
	
	protected boolean m_bChecked = false;

	public OriTreeCheckNode(Object _userData,boolean _checked)
	{
		super(_userData);
		m_bChecked=_checked;
	}

	public boolean isChecked()
	{
		return m_bChecked;
	}
	
	public void setChecked(boolean _checked)
	{
		m_bChecked=_checked;
	}

}
