/*
 * Listener told through showPassword each time plain-text display is toggled.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 密码框显示/隐藏明文的监听
 */
public interface ShowPasswordListener extends EventListener {

	void showPassword(ShowPasswordEvent e);
}
