/*
 * Callback pair that receives an AnimationEvent before and after a navigation animation runs.
 */
package com.dordenia.app.explorer.percept.event;

import java.util.EventListener;

/**
 * 导航动画的监听者
 */
public interface AnimationListener extends EventListener {

	public void brforeAnimation(AnimationEvent event);

	public void afterAnimation(AnimationEvent event);
}
