/*
 * Listener receiving every block-list event through one method; getType tells the kinds apart.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 块列表事件的监听
 */
public interface MassListListener extends EventListener {

	void onMassListEvent(MassListEvent e);
}
