/*
 * Abstract base for one kind of sync peer. Modules register a listener under their module id, and
 * callers can check the environment and list the reachable devices.
 */
package com.dordenia.framework.datasync.synchronizer;

import com.dordenia.framework.datasync.comm.EffectiveDevice;
import com.dordenia.framework.datasync.event.DataSyncListener;

import java.util.List;

/**
 * 一类同步端（如手机）的数据同步器。
 */
public abstract class DataSynchronizer {

	/**
	 * 同步端类型，见DataSyncConstants.DEVICE_*
	 */
	protected String device;

	public abstract void register(String moduleId, DataSyncListener listener);

	public abstract void unRegister(String moduleId);

	public abstract int checkSyncEnvironment();

	public abstract List<EffectiveDevice> getEffectiveDevice();
}
