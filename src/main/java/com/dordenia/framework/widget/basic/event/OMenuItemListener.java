/*
 * Listener told through menuItemSelected which menu item was chosen.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 菜单项选中的监听
 */
public interface OMenuItemListener extends EventListener {

	void menuItemSelected(OMenuItemEvent e);
}
