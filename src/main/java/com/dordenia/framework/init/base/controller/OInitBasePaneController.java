/*
 * Panel controller that pulls keyboard focus back to whatever component received a mouse press.
 */
package com.dordenia.framework.init.base.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;

import java.awt.event.MouseEvent;

/**
 * 向导页的控制器：点到页面空白处时把焦点收回页面，使键盘事件仍能到达页面
 */
public class OInitBasePaneController extends DordeniaBasePanelController {

	@Override
	public void mousePressed(MouseEvent e) {
		e.getComponent().requestFocusInWindow();
	}
}
