/*
 * A ChangeEvent carrying an optional type that tells listeners which item of a settings page model
 * changed. The type is set after construction, so listeners must allow for null.
 */
package com.dordenia.app.setting.event;

import javax.swing.event.ChangeEvent;

/**
 * 带类型的变化事件：类型说明设置页模型中哪一项变了
 */
public class CustomChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * GeneralSettingPage reloads its city list only for LINKUPDATE.
	 */
	public enum ChangeEventType {
		DATESTYLE, BUTTON, HOURS, LINKUPDATE
	}

	private ChangeEventType type;

	public CustomChangeEvent(Object source) {
		super(source);
	}

	/**
	 * @return 事件类型，未设置时为null
	 */
	public ChangeEventType getType() {
		return type;
	}

	public void setType(ChangeEventType type) {
		this.type = type;
	}
}
