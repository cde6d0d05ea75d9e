/*
 * Forwards desktop requests to open an application, or one of its actions, to a single
 * OBaseDesktopAction held in a static field. The constructor overwrites that static field, so the
 * most recently constructed manager decides the target for every instance. getInstance builds its
 * singleton from whatever the field holds at that moment.
 */
package com.dordenia.framework.desktop.appmanager;

import com.dordenia.framework.desktop.base.OBaseDesktopAction;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class OAppManager {
    

	protected static Logger log = OriLog.getLogger(OAppManager.class);

	private static OAppManager inst = null;
	private static OBaseDesktopAction oBaseDesktopAction;

	public static synchronized OAppManager getInstance() {
		if (inst == null) {
			inst = new OAppManager(oBaseDesktopAction);
		}
		return inst;

	}

	public OAppManager(OBaseDesktopAction applicationBase) {
		oBaseDesktopAction = applicationBase;
	}

	public void execAction(String appname, String actionId,Object[] data, boolean openFlag){
		oBaseDesktopAction.openAction(appname, actionId, data, openFlag);
	}

	public void execApplication(String appname, Object[] data){
		oBaseDesktopAction.openApplication(appname,data);
	}
}
