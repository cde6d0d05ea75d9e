/*
 * Single callback invoked with an ExplorerModelEvent when a model field changes.
 */
package com.dordenia.app.explorer.percept.event;

import java.util.EventListener;

/**
 * 感知模型的监听者
 */
public interface ExplorerModelListener extends EventListener {

	public void explorerModelChange(ExplorerModelEvent e);
}
