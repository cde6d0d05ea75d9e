/*
 * Password field with a monospaced font that exposes its content as a String and can be tied to a
 * label that marks it as mandatory. The label logic matches the other fields: setLabel stores the
 * label text when the field is mandatory, and isEmpty uses it to return a message and refocus the
 * field. The owning window is found by walking up the parent chain and is cached once found.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class OriPasswordField extends JPasswordField implements FocusListener {

	protected String m_strHelpInfo = null;

	protected Window m_oWindow = null;

	private boolean m_bUpdateSynchronous = true;

	public OriPasswordField() {
		init();
	}

	protected void init() { 
		setFont(new Font("DialogInput", 0, 12));
	}

	// to display the inValue
	public void updateFromProperty(Object inValue) {

		// in case of no parameter for the property :
		if (inValue == null) {
			return;
		} 
		// Values that are not Strings are ignored and the current text is kept.
		if (inValue instanceof String) {
			setText((String) inValue);
		}
	}

	public Object getValue() {
		// Copies the password characters into a new String.
		char[] oPassword = this.getPassword();
		String strPassword = new String(oPassword);
		return strPassword;
	}

	public String getPasswordText() {
		char[] oPassword = this.getPassword();
		int iCount = oPassword.length;
		StringBuilder strPwd = new StringBuilder();
		for (int i = 0; i < iCount; i++) {
			strPwd.append(oPassword[i]);
		}

		return strPwd.toString();
	}

	public void setReadOnly(boolean inReadOnly) {
	}

	public void focusLost(FocusEvent inEvent) {
		if ((m_strHelpInfo != null) && (isWindowAvailable())) {
		}
	}

	public void focusGained(FocusEvent inEvent) {
		if ((m_strHelpInfo != null) && (isWindowAvailable())) {
		}
	}

	public void setHelpInfo(String _info) {
		if (m_strHelpInfo != null) {
			addFocusListener(this);
		} else {
			removeFocusListener(this);
		}
		this.m_strHelpInfo = _info;
	}

	public void setHelpInfo(String _info, Icon _icon) {
	}

	protected Window setupWindow() {
		Container oParent = getParent();
		// Climbs the parent chain until a Window is reached; a chain that ends without one yields
		// null.
		while (!(oParent instanceof Window)) {
			Container oTemp = oParent.getParent();
			if (oTemp == null)
				return null;
			oParent = oTemp;
		}
		return (Window) oParent;
	}

	protected boolean isWindowAvailable() {
		// Caches the first window found; while none has been found, each call searches again.
		if (m_oWindow == null) {
			m_oWindow = setupWindow();
			if (m_oWindow == null) {
				return false;
			} else {
				return true;
			}
		} else
			return true;
	}
	private String m_labinfo=null;
	public void setLabel(boolean isMust,JLabel lab)
	{
		m_labinfo=null;
		if(lab!=null)
		{
			if(isMust)
			{
				m_labinfo=lab.getText();
				lab.setForeground(Color.RED);
			}else{
				lab.setForeground(Color.BLACK);
			}
		}
		this.m_lab=lab;
	}
	private 	JLabel m_lab=null;
	
	protected void finalize() throws Throwable{		
		m_lab = null;
		super.finalize();
	}
	
	public void setLabel(boolean isMust)
	{
		if(m_lab!=null)
		{
			if(isMust)
			{
				// Passing false leaves m_labinfo set, so the field remains mandatory.
				m_labinfo=m_lab.getText();
				m_lab.setForeground(Color.RED);
			}else{
				m_lab.setForeground(Color.BLACK);
			} 
		}
	}
	public void setEnabled(boolean b)
	{
		 super.setEnabled(b);
		 if(m_labinfo!=null)
			 setLabel(b);
	}
	public void setEditable(boolean b)
	{
		 // For a mandatory field, changing editability also recolours the label.
		 super.setEditable(b);
		 if(m_labinfo!=null)
			 setLabel(b);
	}
	public String isEmpty()
	{
		// Optional fields always pass; a blank or whitespace-only mandatory field takes focus and
		// gets a message quoting the label.
		if(m_labinfo==null) return null;
		String t=this.getText().trim();
		if(t.length()==0){
			this.grabFocus();
			return "\""+m_labinfo+" \"不能为空！请输入！";
		}
		return null;
	}
	
	
}
