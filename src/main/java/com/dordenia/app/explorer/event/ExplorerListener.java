/*
 * Callback through which explorer code is told of each ExplorerEvent.
 */
package com.dordenia.app.explorer.event;

/**
 * 信息库事件监听。
 */
public interface ExplorerListener {

	public void explorerStateChanged(ExplorerEvent ee);
}
