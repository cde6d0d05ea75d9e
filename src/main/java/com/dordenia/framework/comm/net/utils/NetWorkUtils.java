/*
 * Finds a local IPv4 address for this machine, taking the first one found in the order the JVM
 * lists the network interfaces.
 */
package com.dordenia.framework.comm.net.utils;

import com.dordenia.platform.util.log.OriLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * 网络工具。
 */
public class NetWorkUtils {

	private static Logger log = OriLog.getLogger(NetWorkUtils.class);

	/**
	 * @return 本机第一个非回环的IPv4地址，没有时为空串
	 */
	public static String getLocalNetworkIP() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when no interfaces exist, so the check ends the
			// loop; interfaces that are down or loopback are skipped.
			while (nets != null && nets.hasMoreElements()) {
				NetworkInterface net = nets.nextElement();
				if (!net.isUp() || net.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addrs = net.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			// A failure in the interface queries is logged, and the method falls back to the empty
			// string.
			log.error(OriLog.logStack(ex));
		}
		return "";
	}
}
