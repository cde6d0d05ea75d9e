/*
 * Looks up a single policy setting of a ChannelAccount by key, through one lazily created shared
 * instance. getPolicyValue reads the account's string-to-string policy map and returns a stored
 * value only for a fixed set of recognised keys. In every other case it returns an empty string.
 */
package com.dordenia.app.channel.data.util;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelConstants;

import java.util.HashMap;

public class ChannelPolicyUtil implements ChannelConstants {
	private static ChannelPolicyUtil inst = null;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized ChannelPolicyUtil getInstance() {
		if (inst == null) {
			inst = new ChannelPolicyUtil();
		}
		return inst;
	}
	private ChannelPolicyUtil() {
		
	}
	
	/**
	 * 获取Policy的值
	 * @param acc 参数对象
	 */
	public String getPolicyValue(ChannelAccount acc, String policyKey) {
		// Empty string is the result for a null account or key, a missing policy map, or an absent
		// key. It is also the result for a key that is in the map but outside the branches below:
		// a stored "Foo" key still yields "". A recognised key whose stored value is null returns
		// null. The maps read here are the ones built by JDataConverter.toChannelAccount.
		String retPolVal = "";
		if (acc == null || policyKey == null){
		} else if (acc.getPolicy() == null
				|| !(acc.getPolicy().keySet().contains(policyKey))) {
		} else {
			HashMap<String, String> policyMap = acc.getPolicy();
			// Keys must match these literals exactly, including the double hyphen in
			// Save-Mail-Attach--Path, and each branch reads the map with the same literal it
			// matched.
			if ("Receive-Auto".equals(policyKey)) {
				retPolVal = policyMap.get("Receive-Auto");
			} else if ("Receive-Auto-Interval".equals(policyKey)) {
				retPolVal = policyMap.get("Receive-Auto-Interval");
			} else if ("Receive-Alert".equals(policyKey)) {
				retPolVal = policyMap.get("Receive-Alert");
			} else if ("Receive-Auto-Receipt".equals(policyKey)) {
				retPolVal = policyMap.get("Receive-Auto-Receipt");
			} else if ("Receive-Auto-Receipt-Content".equals(policyKey)) {
				retPolVal = policyMap.get("Receive-Auto-Receipt-Content");

			} else if ("Re-Fw-Type".equals(policyKey)) {
				retPolVal = policyMap.get("Re-Fw-Type");

			}else if ("Re-Fw-Attach".equals(policyKey)) {
				retPolVal = policyMap.get("Re-Fw-Attach");
			}else if ("New-Mail-Font".equals(policyKey)) {
				retPolVal = policyMap.get("New-Mail-Font");

			}else if ("New-Mail-Signature".equals(policyKey)) {
				retPolVal = policyMap.get("New-Mail-Signature");

			}else if ("Save-Mail-Content-Path".equals(policyKey)) {
				retPolVal = policyMap.get("Save-Mail-Content-Path");

			}
			else if ("Save-Mail-Attach--Path".equals(policyKey)) {
				retPolVal = policyMap.get("Save-Mail-Attach--Path");
			}
		}
		return  retPolVal;
	}
}
