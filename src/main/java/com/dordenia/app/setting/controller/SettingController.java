/*
 * Listens to the settings window's left menu and moves the model's current page id to the selected
 * item, keeping the old id as the previous one.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.framework.widget.basic.event.OMenuItemEvent;
import com.dordenia.framework.widget.basic.event.OMenuItemListener;

/**
 * 设置窗口左侧菜单的控制：选中一项即把它设为模型的当前设置页
 */
public class SettingController implements OMenuItemListener {

	private SettingModel model;

	public SettingController(SettingModel model) {
		this.model = model;
	}

	@Override
	public void menuItemSelected(OMenuItemEvent e) {
		// The current id has to be copied to the previous id before it is replaced, otherwise it
		// would be lost.
		model.setPreSettingId(model.getCurSettingId());
		model.setCurSettingId(e.getItemId());
	}
}
