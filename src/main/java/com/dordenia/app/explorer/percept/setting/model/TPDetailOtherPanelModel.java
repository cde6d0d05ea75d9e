package com.dordenia.app.explorer.percept.setting.model;

/**
 * 时间段详情中的其他信息的模型
 */
public class TPDetailOtherPanelModel extends OBaseSettingModel {
}
