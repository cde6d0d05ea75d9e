/*
 * One row of the information-slice list view: an id plus a map of named view fields read and
 * written through get and put.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.HashMap;

/**
 * 信息片段列表视图的一行：id与各视图字段（localtitle、dformat、dsize、label、serialno等）。
 */
public class IsView {

	private String id;
	private HashMap<String, Object> viewfields = new HashMap<String, Object>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public HashMap<String, Object> getViewfields() {
		return viewfields;
	}

	public Object get(String name) {
		return viewfields.get(name);
	}

	/**
	 * Returns the value previously stored under the name, or null when there was none.
	 */
	public Object put(String name, Object value) {
		return viewfields.put(name, value);
	}

	/**
	 * Gives a new array of the current field names, in HashMap order, which is not insertion
	 * order.
	 */
	public String[] getFieldNames() {
		return viewfields.keySet().toArray(new String[0]);
	}
}
