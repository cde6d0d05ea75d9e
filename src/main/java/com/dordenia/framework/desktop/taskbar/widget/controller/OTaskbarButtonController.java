/*
 * Maps mouse events to the button model's hover and press flags and picks the icon from the
 * model's icon group. The model's change events reach stateChanged, which repaints the button.
 * Both setters must be called before any mouse event arrives, because the mouse handlers use the
 * model without a null check.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarButtonModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 任务栏按钮控制器：鼠标移入、按下时切换按钮状态与图标组中的图标，模型变化时重画
 */
public class OTaskbarButtonController extends MouseAdapter implements ChangeListener {

	private OTaskbarButtonModel model;

	private OTaskbarButton button;

	public void setModel(OTaskbarButtonModel model) {
		this.model = model;
	}

	public void setDordeniaTaskbarButton(OTaskbarButton button) {
		this.button = button;
	}

	/**
	 * 图标组为{常态, 移入, 按下}；对应的图标不存在时保持当前图标
	 */
	private void showIcon(int index) {
		Image[] group = model.getIconGroup();
		if (group != null && group.length > index && group[index] != null) {
			model.setIcon(group[index]);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		model.setHover(true);
		// Re-entering while the button is still held shows the pressed icon; releasing then shows
		// the hover or normal icon depending on where the pointer is.
		showIcon(model.isPress() ? 2 : 1);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		model.setHover(false);
		model.setPress(false);
		showIcon(0);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		model.setPress(true);
		showIcon(2);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		model.setPress(false);
		showIcon(model.isHover() ? 1 : 0);
	}

	public void stateChanged(ChangeEvent e) {
		if (button != null) {
			button.repaint();
		}
	}
}
