/*
 * Callback that receives a DataChangedEvent from a DataChangedSource.
 */
package com.dordenia.app.timeflow.common.date_change_event;

import java.util.EventListener;

/**
 * 时间流数据变化监听
 */
public interface DataChangedListener extends EventListener {

	public void dataChanged(DataChangedEvent e);
}
