/*
 * Desktop shortcut that opens the channel application when clicked. The constructor builds a
 * ShortcutEle carrying the application key, a localized title used as both tip and text, and one
 * image used for the normal, hover and click states. The shortcut is then registered with the
 * global desktop shortcut parameters before addComponents is called.
 */
package com.dordenia.app.channel.view.shortcut;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Image;

/**
 * 沟通的桌面核心快捷方式：点击时打开沟通应用
 */
public class ChannelShortcut extends OAppShortCutBasePane {

	public ChannelShortcut() {
		ODesktopShortcut appShortcut = new ODesktopShortcut();
		ShortcutEle element = new ShortcutEle();
		// The same key is passed to execApplication below, so the element and the launch stay tied
		// to one application.
		element.setObj("OriChannel");
		element.setY(35);
		element.setTip(uIAdapterUtil.getLocalString("Channel_Title"));
		element.setText(uIAdapterUtil.getLocalString("Channel_Title"));
		Image img = uIAdapterUtil.getLocalImage("/channel/app/channel.png");
		element.setNormalImage(img);
		element.setHoverImage(img);
		element.setClickImage(img);
		// Alpha spacing is set to zero and tips are turned on, so the localized title set above
		// shows as a tooltip.
		appShortcut.getModel().setAlphSpace(0);
		appShortcut.getModel().setHaveTip(true);
		appShortcut.getModel().setElement(element);
		appShortcut.addShortListener(new ODesktopShortcutListener() {
			public void clickODesktopShortcut(ODesktopShortcutEvent event) {
				// No launch argument is passed; the application opens in whatever default state
				// the app manager gives it.
				OAppManager.getInstance().execApplication("OriChannel", null);
			}
		});
		setCompParams(appShortcut, uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT"));
		addComponents();
	}
}
