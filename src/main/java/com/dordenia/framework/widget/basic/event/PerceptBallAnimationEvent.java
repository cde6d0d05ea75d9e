/*
 * Data-free event used for both the before and after callbacks of a ball animation.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 感知球切换维度动画的事件，源为感知球
 */
public class PerceptBallAnimationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public PerceptBallAnimationEvent(Object source) {
		super(source);
	}
}
