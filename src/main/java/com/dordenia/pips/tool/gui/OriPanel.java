/*
 * Panel with an optional titled border whose title can be recoloured to flag a mandatory group.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.util.OriTitleBorder;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class OriPanel extends JPanel {

	protected Object m_oComponentLabel="OriPanel";

	OriTitleBorder m_oPnlTitle=null;
	
	public  OriPanel()
	{
		super();
	}

	public  OriPanel(LayoutManager _layout) {
		super(_layout);
	}

	public OriPanel(String _sPnlTitle) { 
		// This border is not stored in m_oPnlTitle, which only setTitle assigns; setMust reads
		// whichever border is current.
		setBorder(new OriTitleBorder(_sPnlTitle));
	}
	
	public void setMust(boolean isMust)
	{
		Border b=getBorder();
		// Any border other than an OriTitleBorder is left unchanged.
		if(b instanceof OriTitleBorder)
		{
			if(isMust)
			{
				((OriTitleBorder)b).setTitleColor(Color.RED);
			}else
				((OriTitleBorder)b).setTitleColor(Color.BLACK);
		} 
		
	}
	
	
	public void setComponentLabel(Object _label) { 
		m_oComponentLabel = _label;
	}

	public Object getComponentLabel() { 
		return m_oComponentLabel;
	}
	
	public void setTitle(String _sPnlTitle) {
		m_oPnlTitle=new OriTitleBorder(_sPnlTitle);
		this.setBorder(m_oPnlTitle);
	}

}
