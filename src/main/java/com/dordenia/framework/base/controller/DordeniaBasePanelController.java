/*
 * Gives empty bodies for the Swing action, mouse, motion, key, focus and change listeners and the
 * input-clear listener, so one instance can be registered for all of them and a subclass overrides
 * only the events it handles. An input-clear event is passed on to a general overload that takes
 * the base event type.
 */
package com.dordenia.framework.base.controller;

import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 面板控制器基类：各监听接口的空实现，子类只覆盖需要的方法
 */
public class DordeniaBasePanelController implements ActionListener, MouseListener, MouseMotionListener,
		KeyListener, FocusListener, ChangeListener, InputClearListener {

	public void actionPerformed(ActionEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void stateChanged(ChangeEvent e) {
	}

	/**
	 * 输入框被清空时调用，转给通用的事件处理
	 */
	public void inputCleared(InputClearEvent e) {
		// The cast makes the compiler pick the DordeniaBaseObjectEvent overload, so this call
		// forwards to it rather than to itself; subclasses override that overload.
		inputCleared((DordeniaBaseObjectEvent) e);
	}

	public void inputCleared(DordeniaBaseObjectEvent e) {
	}
}
