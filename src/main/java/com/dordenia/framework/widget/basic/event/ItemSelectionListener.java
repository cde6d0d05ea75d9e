/*
 * Listener told through itemValueChanged when a tab list's selection moves.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 选项卡列表选中项改变的监听
 */
public interface ItemSelectionListener extends EventListener {

	void itemValueChanged(ItemSelectionEvent e);
}
