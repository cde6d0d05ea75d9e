// Stand-in for jmtp (Windows MTP access to phones and media players; Windows only, not served).
// This machine has no portable device attached: PortableDeviceManager lists none.
package jmtp;

import be.derycke.pieter.com.COMException;

public class PortableDeviceToHostImpl32 {

	/** 0x80070490 (ERROR_NOT_FOUND): there is no device to copy from */
	private static final int E_NOT_FOUND = 0x80070490;

	public void copyFromPortableDeviceToHost(String objectId, String destPath, PortableDevice device)
			throws COMException {
		throw new COMException("没有连接的便携设备", E_NOT_FOUND);
	}
}
