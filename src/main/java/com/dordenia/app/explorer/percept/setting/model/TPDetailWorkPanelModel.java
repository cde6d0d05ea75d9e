package com.dordenia.app.explorer.percept.setting.model;

/**
 * 时间段详情中的工作信息的模型
 */
public class TPDetailWorkPanelModel extends OBaseSettingModel {
}
