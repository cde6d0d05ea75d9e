/*
 * Panel model that stores a desktop action map and an application name for a shortcut pane, each
 * through a getter and setter pair.
 */
package com.dordenia.framework.desktop.base.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.desktop.base.OBaseDesktopAction;

public class OAppShortCutBasePaneModel extends DordeniaBasePanelModel {
    private OBaseDesktopAction oDeskTopApplicationBase;
    private String appName;
	public OBaseDesktopAction getDeskTopApplication() {
		return oDeskTopApplicationBase;
	}

	/**
	 * Sets the same field that getDeskTopApplication returns, although the two names differ.
	 */
	public void setDeskTopVieApplication(OBaseDesktopAction oDeskTopApplicationBase) {
		this.oDeskTopApplicationBase = oDeskTopApplicationBase;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
   
}
