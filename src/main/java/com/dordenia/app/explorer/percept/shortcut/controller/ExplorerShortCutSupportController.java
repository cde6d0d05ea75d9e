/*
 * Turns a desktop shortcut click into a path switch in the explorer app: it takes the path from
 * the event, or from the shortcut's element when the event has none, then starts the app and sends
 * it a perceptAction message.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 信息类别快捷方式的控制器：点击时打开资源管理器，并经perceptAction切换到快捷方式的路径（如"信息类别-日记日志"）
 */
public class ExplorerShortCutSupportController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {

	protected static Logger log = OriLog.getLogger(ExplorerShortCutSupportController.class);

	private ODesktopShortcut shortcut;

	public ExplorerShortCutSupportController(ODesktopShortcut shortcut) {
		this.shortcut = shortcut;
	}

	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent event) {
		Object obj = event.getObj();
		// When the event carries no object, the element's object is used instead; with neither,
		// the click is ignored.
		if (obj == null && shortcut.getModel().getElement() != null) {
			obj = shortcut.getModel().getElement().getObj();
		}
		if (obj == null) {
			return;
		}
		log.info("explorer shortcut clicked, path = " + obj);
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// The path is passed as a string via toString, whatever type the shortcut object has.
		msg.put("percpath", obj.toString());
		msg.put("actiontype", "switch");
		try {
			// The app is started first and the action sent after it; an exception from either call
			// is caught and logged, so the click handler never throws.
			OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
}
