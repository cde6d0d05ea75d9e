/*
 * Main structure of an information slice: a map from field name to value, where values may be
 * nested structures or lists. Its clone, and Property's through copyValue, copy nested maps and
 * lists so edits to a copy's structure don't reach the original.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息片段的主结构：字段名到值，值可为下级MainStruct或其列表。
 */
public class MainStruct extends HashMap<Object, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Assumes every key is a String; toArray into a String array throws ArrayStoreException if any
	 * key is another type.
	 */
	public String[] getFieldNames() {
		return keySet().toArray(new String[0]);
	}

	/**
	 * 深复制下级结构与列表，其余值共用。
	 */
	public Object clone() {
		MainStruct copy = new MainStruct();
		for (Map.Entry<Object, Object> entry : entrySet()) {
			copy.put(entry.getKey(), copyValue(entry.getValue()));
		}
		return copy;
	}

	/**
	 * Maps and lists are copied recursively: a list of MainStruct gives a new ArrayList of cloned
	 * structs; a plain HashMap is copied through its own clone. Any other value, including strings
	 * and dates, is returned as is and shared.
	 */
	static Object copyValue(Object val) {
		if (val instanceof MainStruct) {
			return ((MainStruct)val).clone();
		}
		if (val instanceof HashMap) {
			return ((HashMap)val).clone();
		}
		if (val instanceof List) {
			List list = new ArrayList();
			for (Object item : (List)val) {
				list.add(copyValue(item));
			}
			return list;
		}
		return val;
	}
}
