/*
 * Listener told through inputCleared when an input box's text is cleared.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 输入框清空监听
 */
public interface InputClearListener extends EventListener {

	void inputCleared(InputClearEvent ice);
}
