/*
 * Adds a free-form type string to Swing's ChangeEvent, so one ChangeListener can tell kinds of
 * change apart; the type is not checked against any set of values.
 */
package com.dordenia.app.explorer.percept.event;

import javax.swing.event.ChangeEvent;

/**
 * 设置页模型的变化，type说明变化的种类（如start、update、error、completed）；
 * 作为ChangeEvent交给模型的ChangeListener
 */
public class ModelChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	private String type;

	public ModelChangeEvent(Object source, String type) {
		super(source);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
