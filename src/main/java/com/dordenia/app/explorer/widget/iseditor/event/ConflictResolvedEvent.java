/*
 * Carries the chosen resolution type and its value, both fixed at construction; it is a plain
 * class, not an EventObject.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;

/**
 * 冲突处理结果事件：处理方式及其数据（为空表示取消）
 */
public class ConflictResolvedEvent {

	private ResolutionType resolutionType;
	private Object value;

	public ConflictResolvedEvent(ResolutionType resolutionType, Object value) {
		this.resolutionType = resolutionType;
		this.value = value;
	}

	public ResolutionType getResolutionType() {
		return resolutionType;
	}

	public Object getValue() {
		return value;
	}
}
