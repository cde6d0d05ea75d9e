/*
 * An immutable pair of a string id and an arbitrary payload. This is the unit that list views
 * display and return as their selection.
 */
package com.dordenia.framework.widget.basic.listView;

/**
 * 视图中的一条数据：标识与其业务数据
 */
public class BasicViewData {

	private String id;

	private Object businessData;

	public BasicViewData(String id, Object businessData) {
		this.id = id;
		this.businessData = businessData;
	}

	public String getId() {
		return id;
	}

	public Object getBusinessData() {
		return businessData;
	}
}
