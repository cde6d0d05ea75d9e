/*
 * A Circle that also paints a translucent filled sector behind its arc. A click missing every
 * element but falling within the radius fires an ActionEvent with command "back" to its own
 * listeners instead of being forwarded.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.model.ExplorerModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * 左半圆：当前节点及其同级节点，点击同级节点切换过去；
 * 点在节点以外的圆内时发出ActionEvent（返回上一级）
 */
public class FirstCircle extends Circle {

	private static final long serialVersionUID = 1L;

	public static final String ACTION_BACK = "back";

	/**
	 * These are separate from Swing's listener lists and are fired only by transEvent.
	 */
	private List<ActionListener> actionListeners = new ArrayList<ActionListener>();

	public FirstCircle(ExplorerModel model) {
		super(model);
	}

	public void addActionListener(ActionListener l) {
		actionListeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		actionListeners.remove(l);
	}

	@Override
	protected void paintBackground(Graphics2D g2) {
		// The faint fill is drawn first, so the base class's outline arc lies on top of it.
		g2.setColor(new Color(255, 255, 255, 40));
		g2.fillArc((int) (centerX - radius), (int) (centerY - radius), (int) (radius * 2), (int) (radius * 2),
				(int) -endAngle, (int) (endAngle - startAngle));
		super.paintBackground(g2);
	}

	/**
	 * 点在节点以外的圆内：返回上一级
	 */
	@Override
	public void transEvent(MouseEvent e) {
		// Only clicks are intercepted; presses, moves and the rest are forwarded as usual.
		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			double dx = e.getX() - centerX;
			double dy = e.getY() - centerY;
			// The test is the full disc around the centre, not just the drawn sector. Listeners
			// are iterated over a copy of the list.
			if (dx * dx + dy * dy <= radius * radius) {
				ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_BACK);
				for (ActionListener l : new ArrayList<ActionListener>(actionListeners)) {
					l.actionPerformed(ae);
				}
				return;
			}
		}
		super.transEvent(e);
	}
}
