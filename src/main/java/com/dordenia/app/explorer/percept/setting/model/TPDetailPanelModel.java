/*
 * Holds display state for a time-period detail panel: font, title color and widths read from the
 * UI adapter at construction, and section heights that callers set later. Editability is fixed at
 * construction from the time period, where only a current and active period is editable, and
 * setIsEditable can change it afterwards.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

public class TPDetailPanelModel extends OBaseSettingModel {

    private TimePeriod timeperiod;

    /**
     * Height of the life section; it has no initial value and stays 0 until a caller sets it.
     */
    private int heightLife;

    private int heightTemplate;

    private Font descFont;

    /**
     * Localized base width, kept apart from the page content width passed to setWidth.
     */
    private int requestWidth;

    private boolean isEditable;

    private Color titleColor;
    
    public TPDetailPanelModel(TimePeriod timeperiod) {
        
        this.timeperiod = timeperiod;

        this.heightTemplate = 0;
        
        descFont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");

        requestWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TP_PAGE_WIDTH");

        this.setWidth(SettingUtil.getPageContentWidth());

        isEditable = true;

        this.titleColor = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");

        // The time period must be non-null, as it is read here; a past or inactive period makes
        // the panel read-only.
        if(!timeperiod.isCurrent() || !timeperiod.isActive()) {
            this.isEditable = false;
        } else {
            this.isEditable = true;
        }
    }

    public TimePeriod getTimeperiod() {
        return timeperiod;
    }

    public void setTimeperiod(TimePeriod timeperiod) {
        this.timeperiod = timeperiod;
    }

    public int getHeightLife() {
        return heightLife;
    }

    public void setHeightLife(int heightLife) {
        this.heightLife = heightLife;
    }

    public int getHeightTemplate() {
        return heightTemplate;
    }

    public void setHeightTemplate(int heightTemplate) {
        this.heightTemplate = heightTemplate;
    }

    public Font getDescFont() {
        return descFont;
    }

    public int getRequestWidth() {
        return requestWidth;
    }

    public boolean isIsEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public Color getTitleColor() {
        return titleColor;
    }
}
