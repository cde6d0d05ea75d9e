/*
 * Drives a progress value from 0 to 1 on a Swing Timer. start() records the start time and emits
 * step(0), each tick emits step with the elapsed share of the duration, and the first tick at or
 * past 1 stops the timer, then emits step(1) and done().
 */
package com.dordenia.app.explorer.percept.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * 一段导航动画：在给定时长内按帧推进进度（0到1），每帧回调step，结束后回调done
 */
public abstract class Animation implements ActionListener {

	private Timer timer;

	private long start;

	private int duration;

	/**
	 * @param duration 时长（毫秒），0为立即完成
	 * @param frameDelay 帧间隔（毫秒）
	 */
	public Animation(int duration, int frameDelay) {
		this.duration = duration;
		timer = new Timer(frameDelay, this);
	}

	public void start() {
		start = System.currentTimeMillis();
		// A duration of zero or less never starts the timer: step(1) and done() run at once,
		// inside start().
		if (duration <= 0) {
			step(1f);
			done();
			return;
		}
		step(0f);
		timer.start();
	}

	/** 停下，不再回调 */
	public void stop() {
		timer.stop();
	}

	public boolean isRunning() {
		return timer.isRunning();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Progress comes from wall-clock time, not from the tick count, so late ticks are not
		// lost: with duration 300, a tick 150 ms after start gives 0.5.
		float progress = (System.currentTimeMillis() - start) / (float) duration;
		if (progress >= 1f) {
			timer.stop();
			step(1f);
			done();
		} else {
			step(progress);
		}
	}

	/** 画一帧，progress从0到1 */
	protected abstract void step(float progress);

	/** 动画结束 */
	protected abstract void done();
}
