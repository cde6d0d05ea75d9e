// Stand-in for jmtp (Windows MTP access to phones and media players; Windows only, not served).
// This machine has no portable device attached: PortableDeviceManager lists none.
package jmtp;

public class PortableDeviceManager {

	public PortableDevice[] getDevices() {
		return new PortableDevice[0];
	}
}
