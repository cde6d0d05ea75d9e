/*
 * Holds what one tab of the "more" panel needs for a snippet: the tab code, the snippet and its
 * id, the system time period, and a display title. The title is the snippet's local title,
 * followed by "_" and the serial number when that number is non-zero, then by "_V" and the version
 * when a version is present.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.framework.service.manage.data.DordeniaSystem;

/**
 * 更多选项卡里使用的Model
 */
public class OISTabMoreModel {

    public enum MoreTabCode {
        PROP,//属性
        USAGE,//用途
        TRACE,//追溯信息
        VERSION//版本信息
    }

    private MoreTabCode tabCode;
    private InfoSnippet info;
    private TimePeriod timePeriod;
    private String isid;
    private String title;

    /**
     * info must not be null. The time period is taken once, here. For example, title "Report",
     * serial 3 and version "2" give "Report_3_V2"; serial 0 and an empty version give just
     * "Report".
     */
    public OISTabMoreModel(MoreTabCode tabCode, InfoSnippet info) {
        this.tabCode = tabCode;
        timePeriod = DordeniaSystem.getInstance().getTimePeriod();
        isid = info.getId();
        this.info = info;
        this.title = InfoSnippetHelper.getLocalTitleByInfo(info);
        Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(info);
        if (serialnoByInfo != null && serialnoByInfo != 0) {
            this.title += "_" + String.valueOf(serialnoByInfo);
        }
        String versionByInfo = InfoSnippetHelper.getVersionByInfo(info);
        if (versionByInfo != null && !versionByInfo.isEmpty()) {
            this.title += "_V" + versionByInfo;
        }
    }

    public InfoSnippet getInfo() {
        return info;
    }

    /**
     * Only the snippet is replaced; isid and title keep the values set in the constructor.
     */
    public void setInfo(InfoSnippet info) {
        this.info = info;
    }

    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
    }

    public MoreTabCode getTabCode() {
        return tabCode;
    }

    public void setTabCode(MoreTabCode tabCode) {
        this.tabCode = tabCode;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }

    public String getTitle() {
        return title;
    }
}
