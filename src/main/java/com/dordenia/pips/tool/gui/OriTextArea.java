/*
 * A text area with a plain 14-point font and a small inner margin that passes its text as a String
 * value and can be tied to a caption label that marks it as required. A required label turns red
 * and its text is kept; after that, setEnabled and setEditable calls recolour the label, and
 * isEmpty uses the kept text to build a message when the trimmed content is blank. setHelpInfo
 * registers the area as its own focus listener only while help text is set.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class OriTextArea extends JTextArea implements FocusListener
{
	protected String m_strHelpInfo = null;
	protected Window m_oWindow = null;
	private boolean m_bUpdateSynchronous = true;

	public OriTextArea()
	{
		init();
	}
	public OriTextArea(int _row , int _columns)
	{
		super(_row,_columns);
		init();
	}
	protected void init()
	{
		setFont(new Font("微软雅黑", Font.PLAIN, 14));
		// Margins of 2 pixels on the top, left and bottom and 6 pixels on the right replace the
		// default border.
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 6));
	}
	public void setUpdateSynchronous(boolean _flag)
	{
		m_bUpdateSynchronous = _flag;
	}
	public boolean isUpdateSynchronous()
	{
			return m_bUpdateSynchronous;
	}
	
	/**
	 * Only a String replaces the text; null and other types leave it unchanged.
	 */
	public void updateFromProperty(Object inValue)
	{
		if (inValue == null)
			return;
		if(inValue instanceof String)
		{
		    setText((String)inValue);
		}

	}
	public Object getValue()
	{
		return getText();
	}
	public void setReadOnly(boolean inReadOnly)
	{
	}
	public void focusLost(FocusEvent inEvent)
	{
		if (m_strHelpInfo != null && isWindowAvailable())
		{
		}
	}
	public void focusGained(FocusEvent inEvent)
	{
		if (m_strHelpInfo != null && isWindowAvailable())
		{
		}
	}
	public void setHelpInfo(String _info)
	{
		if (_info != null)
		{
			addFocusListener(this);
		}
		else
		{
			removeFocusListener(this);
		}
		m_strHelpInfo = _info;
	}
	public void setHelpInfo(String _info, Icon _icon)
	{
	}
	/**
	 * Returns the nearest Window ancestor or null; the area must already have a parent, because
	 * its parent's parent is read before any null check.
	 */
	protected Window setupWindow()
	{
		Container oParent = getParent();
		while(!(oParent instanceof Window))
		{
			Container oTemp = oParent.getParent();
			if(oTemp == null)
			{
				return null;
			}
			oParent = oTemp;
		}
		return (Window)oParent;
	}
	protected boolean isWindowAvailable()
	{
		if(m_oWindow == null)
		{
			m_oWindow = setupWindow();
			if(m_oWindow == null)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}
	private String m_labinfo=null;

	/**
	 * With isMust true the label's text is stored, which turns on the recolouring and the isEmpty
	 * check; every call first resets it, so a non-required or null label turns both off.
	 */
	public void setLabel(boolean isMust, JLabel lab) {
		m_labinfo=null;
		if(lab!=null){
		    if (isMust) {
		    	m_labinfo=lab.getText();
		    	lab.setForeground(Color.RED);
		    }else{
		    	lab.setForeground(Color.BLACK);
		    }
		}
		m_lab=lab;
	}
	private JLabel m_lab=null;
	@Override 
	protected void finalize() throws Throwable{
		m_lab=null;
		super.finalize();
	}	
	public void setLabel(boolean isMust) {
		if(m_lab!=null){
		    if (isMust) {
		    	m_labinfo=m_lab.getText();
		    	m_lab.setForeground(Color.RED);
		    }else{
		    	m_lab.setForeground(Color.BLACK);
		    }
		}
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(m_labinfo!=null)
			setLabel(enabled);
	}
	/**
	 * For a required area the label colour follows both the enabled and editable state, whichever was set last.
	 */
	@Override
	public void setEditable(boolean b) {
		super.setEditable(b);
		if(m_labinfo!=null)
			setLabel(b);
	}
    /**
     * Returns null when the area is not marked required or holds non-whitespace text; otherwise it
     * moves focus to the area and returns a message quoting the label text, so callers test for a
     * non-null result.
     */
    public String isEmpty(){
    	if(m_labinfo==null)return null;
    	String t=this.getText().trim();
    	if(t.length()==0){
    		this.grabFocus();
    		return "\""+m_labinfo+" \"不能为空！请输入！";
    	}
    	return null;    	    
    }

	
}
