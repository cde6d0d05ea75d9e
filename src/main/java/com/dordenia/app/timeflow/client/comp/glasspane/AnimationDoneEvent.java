/*
 * Change event that marks the end of a glass-pane animation; it carries only its source.
 */
package com.dordenia.app.timeflow.client.comp.glasspane;

import javax.swing.event.ChangeEvent;

/**
 * 玻璃层上的动画结束
 */
public class AnimationDoneEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	public AnimationDoneEvent(Object source) {
		super(source);
	}
}
