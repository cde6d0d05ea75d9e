/*
 * Draws one image on a transparent component, sliding it in a straight line from a start point to
 * an end point while it fades, and tells change listeners when the slide ends. startAnimation
 * stores the image and both points and starts a Swing timer. Each 30 ms tick advances a step
 * counter and repaints. paintComponent turns the step into a fraction of the way for both position
 * and opacity. After STEPS ticks the timer is stopped and an AnimationDoneEvent is sent.
 */
package com.dordenia.app.timeflow.client.comp.glasspane;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

/**
 * 时间流视图的玻璃层：把一幅图从起点移到终点并渐隐，结束时发出AnimationDoneEvent
 */
public class AnimationGlassPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final int STEPS = 10;

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	private Image image;
	private Point from;
	private Point to;
	private int step;
	private Timer timer;

	public AnimationGlassPane() {
		setOpaque(false);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * 开始一次移动动画
	 */
	public void startAnimation(Image image, Point from, Point to) {
		// Stops any running timer first, so two timers never advance the same step counter.
		stopAnimation();
		this.image = image;
		this.from = from;
		this.to = to;
		this.step = 0;
		setVisible(true);
		timer = new Timer(30, e -> {
			step++;
			repaint();
			if (step >= STEPS) {
				// stopAnimation clears the image before listeners run, so the final frame is not
				// painted again.
				stopAnimation();
				fireDone();
			}
		});
		timer.start();
	}

	public void stopAnimation() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		image = null;
		repaint();
	}

	private void fireDone() {
		AnimationDoneEvent e = new AnimationDoneEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image == null || from == null || to == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		float f = step / (float) STEPS;
		// Opacity falls from 1 at step 0 to 0.2 at step 10; at step 5, f is 0.5 and alpha is 0.6.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f - f * 0.8f));
		// Linear interpolation: from x 0 to x 100, step 3 gives f 0.3 and x 30.
		int x = (int) (from.x + (to.x - from.x) * f);
		int y = (int) (from.y + (to.y - from.y) * f);
		g2.drawImage(image, x, y, null);
		g2.dispose();
	}
}
