/*
 * Paired callbacks: brforeBallAnimation runs before a dimension-switch animation starts, and
 * afterBallAnimation runs once it ends.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 感知球动画的监听：动画开始前与结束后
 */
public interface PerceptBallAnimationListener extends EventListener {

	void brforeBallAnimation(PerceptBallAnimationEvent e);

	void afterBallAnimation(PerceptBallAnimationEvent e);
}
