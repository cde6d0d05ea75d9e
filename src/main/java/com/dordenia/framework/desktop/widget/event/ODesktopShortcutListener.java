/*
 * `ODesktopShortcut.fireClicked` calls it once per completed left click.
 */
package com.dordenia.framework.desktop.widget.event;

import java.util.EventListener;

/**
 * 桌面快捷方式点击的监听者
 */
public interface ODesktopShortcutListener extends EventListener {

	public void clickODesktopShortcut(ODesktopShortcutEvent event);
}
