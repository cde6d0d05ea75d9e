/*
 * Wraps any object for list display; toString delegates to it, so the user data must be non-null.
 */
package com.dordenia.pips.tool.gui.util;

public final class OriItem {

	protected Object m_oUserData = null;

	@Override
	protected void finalize() throws Throwable {
		m_oUserData = null;
		super.finalize();
	}

	public OriItem(Object _userData) { 
		 m_oUserData = _userData ;
	}
    
	public Object getUserData() {  return m_oUserData ; }
	public void setUserData(Object _userData) {  m_oUserData = _userData ; }

	public String toString() { return m_oUserData.toString(); }
}
