/*
 * Holds one phone that can be synchronized: the device id it reported and its network address.
 * Both are set through the two-argument constructor or the setters.
 */
package com.dordenia.framework.datasync.comm;

/**
 * 可同步的设备（一部连到本机的手机）：手机自报的设备id及其网络地址。
 */
public class EffectiveDevice {

	private String deviceId;
	private String address;

	public EffectiveDevice() {
	}

	public EffectiveDevice(String deviceId, String address) {
		this.deviceId = deviceId;
		this.address = address;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
