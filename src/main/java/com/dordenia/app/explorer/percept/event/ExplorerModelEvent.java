/*
 * Immutable change record for the percept model, handed to ExplorerModelListener: the field name
 * plus its value before and after, all fixed in the constructor.
 */
package com.dordenia.app.explorer.percept.event;

import java.util.EventObject;

/**
 * 感知模型的变化：字段名及其旧值与新值
 */
public class ExplorerModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	private Object oldValue;

	private Object curValue;

	public ExplorerModelEvent(Object source, String fieldName, Object oldValue, Object curValue) {
		super(source);
		this.fieldName = fieldName;
		this.oldValue = oldValue;
		this.curValue = curValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getCurValue() {
		return curValue;
	}
}
