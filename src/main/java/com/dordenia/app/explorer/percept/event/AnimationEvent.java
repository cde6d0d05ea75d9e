/*
 * Tells AnimationListener implementations which navigation animation is starting or ending, with
 * the source inherited from EventObject.
 */
package com.dordenia.app.explorer.percept.event;

import java.util.EventObject;

/**
 * 导航动画的事件：动画编号说明是哪一种切换
 */
public class AnimationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** 进入第三级（信息片列表）页面的动画 */
	public static final int AFTER_GOALONG = 1;

	/** 返回上一级的动画 */
	public static final int AFTER_GOBACK = 2;

	/** 同级之间或跨维度切换的动画 */
	public static final int AFTER_SWITCH = 3;

	/**
	 * Meant to hold one of the AFTER_ constants, but the constructor accepts any int unchecked.
	 */
	private int animationID;

	public AnimationEvent(Object source, int animationID) {
		super(source);
		this.animationID = animationID;
	}

	public int getAnimationID() {
		return animationID;
	}
}
