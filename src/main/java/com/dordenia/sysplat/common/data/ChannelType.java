/*
 * Pairs each channel constant with a lowercase string code; getEnumByValue scans values() and
 * returns the first exact match, or null when none matches.
 */
package com.dordenia.sysplat.common.data;

public enum ChannelType {

	EMAIL("email"), SNS("sns"), IM("im");

	ChannelType(String type) {
		this.type = type;
	}

	private String type;

	public String getType() {
		return type;
	}
	
	
	public static ChannelType getEnumByValue(String value) {
		ChannelType type = null;
		for (ChannelType t : ChannelType.values()) {
			if (t.getType().equals(value)) {
				type = t;
				break;
			}
		}
		return type;
	}

}
