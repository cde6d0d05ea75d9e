/*
 * Loads the OK and error icons for input checks once, at construction, through the inherited
 * adapter, and hands them out through getters.
 */
package com.dordenia.app.setting.model;

import java.awt.Image;

/**
 * 账号与安全页的模型：输入检查结果的图标
 */
public class AccountPageModel extends OBaseSettingModel {

	private Image imageOk;
	private Image imageErr;

	public AccountPageModel() {
		imageOk = adapter.getGlobalImage("/basic/widget/input_ok.png");
		imageErr = adapter.getGlobalImage("/basic/widget/input_error.png");
	}

	public Image getImageOk() {
		return imageOk;
	}

	public Image getImageErr() {
		return imageErr;
	}
}
