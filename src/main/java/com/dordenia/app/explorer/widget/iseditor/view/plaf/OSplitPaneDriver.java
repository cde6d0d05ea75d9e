/*
 * A clickable split-pane divider that switches the right-hand area between shown and folded. Each
 * click flips the `right` flag and moves the divider to one of two stored positions. The owner
 * must set those positions with `setSplitPaneLocation` and `setSplitPaneRight` first. The divider
 * then repaints its arrow and reports the new state to the owning `OSplitPaneUI`.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.plaf.basic.BasicSplitPaneDivider;

/**
 * 分栏的分隔条：单击在"右侧展开"（位置为左侧宽度）与"右侧收起"（位置为整体宽度）之间切换
 */
public class OSplitPaneDriver extends BasicSplitPaneDivider implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;

	private OSplitPaneUI ui;
	/**
	 * True while the right area is shown. The constructor seeds it from the UI, and each click
	 * flips it.
	 */
	private boolean right;
	private int splitPaneRight;
	private int splitPaneLocation;

	public OSplitPaneDriver(OSplitPaneUI ui, boolean right) {
		super(ui);
		this.ui = ui;
		this.right = right;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * 右侧收起时分隔条的位置
	 */
	public void setSplitPaneRight(int splitPaneRight) {
		this.splitPaneRight = splitPaneRight;
	}

	/**
	 * 右侧展开时分隔条的位置
	 */
	public void setSplitPaneLocation(int splitPaneLocation) {
		this.splitPaneLocation = splitPaneLocation;
	}

	public boolean isRight() {
		return right;
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(new Color(0xD5, 0xE2, 0xF3));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.GRAY);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		// The arrow points right while the right area is shown and left while folded. For an 8×100
		// divider, cx=4 and cy=50, so the right-pointing triangle spans x 2..7 and y 45..55.
		if (right) {
			g.fillPolygon(new int[] { cx - 2, cx - 2, cx + 3 }, new int[] { cy - 5, cy + 5, cy }, 3);
		} else {
			g.fillPolygon(new int[] { cx + 3, cx + 3, cx - 2 }, new int[] { cy - 5, cy + 5, cy }, 3);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		right = !right;
		if (splitPane != null) {
			// `splitPane` is inherited and can be null before the divider is attached to a pane.
			// In that case only the flag, the arrow and the notification change.
			splitPane.setDividerLocation(right ? splitPaneLocation : splitPaneRight);
		}
		repaint();
		ui.fireHorizontalFolded(right);
	}

	/**
	 * The empty press, release, enter, exit, drag and move handlers only satisfy the two listener
	 * interfaces; a click is the only mouse action this class handles.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}
}
