/*
 * Sets up the main tabbed pane with a fixed font, no focus request on click and the main-tab
 * colours.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.xplookandfeel.XPTabbedPaneUI;

import java.awt.Font;

public final class OriMainTabbedPane extends OriTabbedPane
{
	public OriMainTabbedPane()
	{
		super();
		initThis();
	}
	
	private void initThis()
	{	
		setFont(new java.awt.Font("微软雅黑", 0, 14));
		setRequestFocusEnabled(false);
		requestFocus(false);
		// Assumes the inherited UI delegate is an XPTabbedPaneUI; the cast fails for any other
		// delegate.
		XPTabbedPaneUI tabbedPaneUi = (XPTabbedPaneUI)getUI();
		tabbedPaneUi.increaseHeight(2);
		tabbedPaneUi.setTabNoselectedBackgroundColor(XPCustomThemes.MainTabbedpaneTabNoselectedBackgroundColor);
		tabbedPaneUi.setTabSelectedBackgroundColor(XPCustomThemes.MainTabbedpaneTabSelectedBackgroundColor);
	}
		
	
}
