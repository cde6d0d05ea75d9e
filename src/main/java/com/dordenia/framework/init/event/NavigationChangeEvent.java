/*
 * Carries a navigation request from a wizard page. `OInitRegPane` sends 1 for next and 2 for
 * cancel.
 */
package com.dordenia.framework.init.event;

import java.util.EventObject;

/**
 * 向导的导航事件。type：0完成，2退出，其余为步进的偏移量（1下一步，-1上一步）
 */
public class NavigationChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int type;

	public NavigationChangeEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
