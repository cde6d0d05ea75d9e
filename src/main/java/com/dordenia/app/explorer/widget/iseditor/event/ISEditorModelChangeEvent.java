/*
 * Plain holder of an int change type and a source, both set once; unlike EventObject, the source
 * here may be null.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

/**
 * 编辑器模型变化事件：变化类型及事件源
 */
public class ISEditorModelChangeEvent {

	private int changeType;
	private Object source;

	public ISEditorModelChangeEvent(int changeType, Object source) {
		this.changeType = changeType;
		this.source = source;
	}

	public int getChangeType() {
		return changeType;
	}

	public Object getSource() {
		return source;
	}
}
