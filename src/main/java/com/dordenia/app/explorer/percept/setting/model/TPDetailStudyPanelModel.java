package com.dordenia.app.explorer.percept.setting.model;

/**
 * 时间段详情中的学习信息的模型
 */
public class TPDetailStudyPanelModel extends OBaseSettingModel {
}
