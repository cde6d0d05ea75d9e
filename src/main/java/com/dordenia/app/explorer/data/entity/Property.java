/*
 * Property map of an information slice, keyed by property name; clone copies nested structures and
 * lists through MainStruct.copyValue, so a copy can be edited without touching the original.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息片段的属性（inhertitle、infocat、timeperiod、semantic等）。
 */
public class Property extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String[] getFieldNames() {
		return keySet().toArray(new String[0]);
	}

	public Object clone() {
		Property copy = new Property();
		for (Map.Entry<String, Object> entry : entrySet()) {
			copy.put(entry.getKey(), MainStruct.copyValue(entry.getValue()));
		}
		return copy;
	}
}
