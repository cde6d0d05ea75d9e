/*
 * Desktop shortcut tile for the time-flow application. The constructor builds a shortcut element
 * with a localized label and tooltip, using one icon for all three mouse states. A click asks
 * OAppManager to launch the application registered as OriTimeFlow.
 */
package com.dordenia.app.timeflow.client.shortcut;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Image;

/**
 * 时间流的桌面核心快捷方式：点击时打开时间流应用
 */
public class TimeFlowShortcut extends OAppShortCutBasePane {

	public TimeFlowShortcut() {
		ODesktopShortcut appShortcut = new ODesktopShortcut();
		ShortcutEle element = new ShortcutEle();
		// The same identifier is passed to execApplication in the click listener, so change both
		// together.
		element.setObj("OriTimeFlow");
		element.setY(35);
		element.setTip(uIAdapterUtil.getGlobalString("Global_Topic_TimeFlow"));
		element.setText(uIAdapterUtil.getGlobalString("Global_Topic_TimeFlow"));
		Image img = uIAdapterUtil.getLocalImage("/timeflow/app/timeflow.png");
		element.setNormalImage(img);
		element.setHoverImage(img);
		element.setClickImage(img);
		appShortcut.getModel().setAlphSpace(0);
		appShortcut.getModel().setHaveTip(true);
		appShortcut.getModel().setElement(element);
		appShortcut.addShortListener(new ODesktopShortcutListener() {
			public void clickODesktopShortcut(ODesktopShortcutEvent event) {
				OAppManager.getInstance().execApplication("OriTimeFlow", null);
			}
		});
		// Placement comes from the global block parameters, which are applied before addComponents
		// is called.
		setCompParams(appShortcut, uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT"));
		addComponents();
	}
}
