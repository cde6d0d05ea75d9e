/*
 * Orders JSONObjects by the number under one key, read with optDouble; a null object counts as
 * NaN, which Double.compare puts after every number and equal to other NaN.
 */
package com.dordenia.platform.json;

import java.util.Comparator;

/**
 * 按某个键的数值从小到大比较JSONObject；没有该键或不是数值的排在最后。
 */
public class JSONObjectComparator implements Comparator<JSONObject> {

	private final String key;

	public JSONObjectComparator(String key) {
		this.key = key;
	}

	@Override
	public int compare(JSONObject o1, JSONObject o2) {
		return Double.compare(value(o1), value(o2));
	}

	private double value(JSONObject o) {
		if (o == null) {
			return Double.NaN;
		}
		return o.optDouble(key);
	}
}
