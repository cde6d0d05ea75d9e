package com.dordenia.app.explorer.percept.setting.model;

/**
 * 信息库节点设置页的模型
 */
public class PipsSettingPageModel extends OBaseSettingModel {
}
