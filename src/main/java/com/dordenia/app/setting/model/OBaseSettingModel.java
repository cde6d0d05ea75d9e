/*
 * Gives every setting page model the shared UIAdapterUtil instance for reaching app resources.
 */
package com.dordenia.app.setting.model;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 设置页模型的基类：提供本应用的资源
 */
public class OBaseSettingModel {

	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();
}
