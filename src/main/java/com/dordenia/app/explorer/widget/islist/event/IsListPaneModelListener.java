/*
 * Callback through which `IsListPaneModel` reports each change to its subscribers.
 */
package com.dordenia.app.explorer.widget.islist.event;

import java.util.EventListener;

/**
 * 信息片段列表模型变化的监听
 */
public interface IsListPaneModelListener extends EventListener {

	void isListPaneChanged(IsListPaneModelEvent event);
}
