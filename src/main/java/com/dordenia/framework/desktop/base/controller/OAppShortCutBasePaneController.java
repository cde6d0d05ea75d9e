/*
 * Panel controller for app shortcut panes, whose desktopStartNotice hook does nothing here.
 */
package com.dordenia.framework.desktop.base.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;

public class OAppShortCutBasePaneController extends DordeniaBasePanelController{
	public void desktopStartNotice(){
	}
}
