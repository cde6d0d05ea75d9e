/*
 * Base event for the framework's components, holding only the source object kept by EventObject.
 */
package com.dordenia.framework.base.event;

import java.util.EventObject;

/**
 * 组件事件基类
 */
public class DordeniaBaseObjectEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public DordeniaBaseObjectEvent(Object source) {
		super(source);
	}
}
