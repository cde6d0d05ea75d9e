// Stand-in for jmtp (Windows MTP access to phones and media players; Windows only, not served).
// This machine has no portable device attached: PortableDeviceManager lists none.
package jmtp;

import java.math.BigInteger;
import java.util.Date;

public interface PortableDeviceObject {

	String getID();

	String getName();

	String getOriginalFileName();

	String getPersistentUniqueIdentifier();

	boolean isHidden();

	Date getDateModified();

	BigInteger getSize();

	PortableDeviceObject getParent();
}
