/*
 * Listener handed each NormalSelectEvent through itemSelect when a list entry is selected.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 列表条目选中的监听者
 */
public interface NormalSelectListener extends EventListener {

	public void itemSelect(NormalSelectEvent e);
}
