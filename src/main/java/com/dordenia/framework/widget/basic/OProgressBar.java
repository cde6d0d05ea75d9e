/*
 * Paints a flat progress bar from an integer step count and a position, filling from the left, or
 * from the top when vertical, with colours taken from OProgressBarModel.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OProgressBarModel;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * 进度条：共tcount步，progress为已完成的步数（或百分数，tcount为100时）
 */
public class OProgressBar extends JComponent {

	private static final long serialVersionUID = 1L;

	private final OProgressBarModel uiModel = new OProgressBarModel();

	private int tcount = 100;

	private int progress;

	private int orientation = SwingConstants.HORIZONTAL;

	public OProgressBarModel getUIModel() {
		return uiModel;
	}

	public int getTcount() {
		return tcount;
	}

	public void setTcount(int tcount) {
		// At least 1, so paintComponent never divides by zero.
		this.tcount = Math.max(tcount, 1);
		repaint();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamped to the range 0 to tcount, using the tcount current at the time of the call.
		this.progress = Math.max(0, Math.min(progress, tcount));
		repaint();
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(uiModel.getBackgroundColor());
		g.fillRect(0, 0, w, h);
		g.setColor(uiModel.getForegroundColor());
		if (orientation == SwingConstants.VERTICAL) {
			int done = h * progress / tcount;
			g.fillRect(0, 0, w, done);
		} else {
			// Multiplying before dividing keeps integer precision: width 200 and progress 30 of
			// 120 fill 50 pixels. Any orientation other than VERTICAL is drawn horizontally.
			int done = w * progress / tcount;
			g.fillRect(0, 0, done, h);
		}
	}
}
