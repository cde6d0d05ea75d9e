/*
 * Builds the icon grid shown for a time period's template. The constructor loads structure
 * parameters for the period's id and hands them to setStructParams, which does the work: it finds
 * the "nodeselect" parameter, makes one item per active life field with a fallback icon, lays the
 * items out in six columns, derives the requested height and width, and notifies state listeners.
 * Calling setStructParams again rebuilds items and sizes from scratch.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class TPTemplatePanelModel extends OBaseSettingModel {

    private List<PercstrucParam> structParams;

    private List<TemplateIconItem> items;

    private int requestHeight;

    private int requestWidth;

    private TimePeriod timeperiod;

    private Font textFont;

    /**
     * Row and column counts are computed by setStructParams; their setters change them without
     * recomputing requestHeight.
     */
    private int rowCount;

    private int colCount;

    public TPTemplatePanelModel(TimePeriod timeperiod) {

        this.timeperiod = timeperiod;
        structParams = OISEditorProcessor.lookPIPSStructureParam(timeperiod.getTpid());

        this.setStructParams(structParams);
        this.textFont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
    }

    public List<PercstrucParam> getStructParams() {
        return structParams;
    }

    public void setStructParams(List<PercstrucParam> structParams) {
        this.structParams = structParams;
        PercstrucParam selectPamram = null;
        // Precondition: the list is non-null and holds a parameter named "nodeselect"; if several
        // match, the last one is used.
        for(PercstrucParam percparam : structParams) {
            if(percparam.getName().equals("nodeselect")) {
                selectPamram = percparam;
            }
        }

        items = new ArrayList<TemplateIconItem>();
        // Icon resources are looked up by the translated field name with a "_disactive" suffix.
        String iconPath = "basic/explorer/lifefield/%s.png";
        // Fallback image for fields whose own icon cannot be found.
        Image unknown = UIAdapterUtil.getInstance().getGlobalImage(String.format(iconPath,SettingUtil.translateBase64(adapter.getLocalString("Setting_TPTemplatePanelModel_General_Information")) + "_disactive"));
        // Only active life fields become items, in the order the parameter lists them.
        for(Lifefield lifef : selectPamram.getValEntity().getLifefields()) {
            if(lifef.isActive()) {
                TemplateIconItem item = new TemplateIconItem();
                item.setShowName(lifef.getShowName());
                Image icon = UIAdapterUtil.getInstance().getGlobalImage(String.format(iconPath,SettingUtil.translateBase64(lifef.getShowName())+ "_disactive"));
                if(icon == null) {
                    icon = unknown;
                }

                item.setIcon(icon);
                items.add(item);
            }
        }

        // Row height comes from the fallback image, so that image must resolve for the size
        // calculation.
        unknown = UIAdapterUtil.getInstance().getGlobalImage(String.format(iconPath,SettingUtil.translateBase64(adapter.getLocalString("Setting_TPTemplatePanelModel_General_Information")) + "_disactive"));
        int imgH = unknown.getHeight(null);
        unknown.getWidth(null);
        int styleH = UIAdapterUtil.getInstance().getStringH(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));

        //计算模板图标行数
        this.rowCount = 0;
        // Ceiling division into rows of six: 13 items give 13/6+1 = 3 rows, 12 give 2, and none
        // give 0.
        this.colCount = 6;
        if(items.size()%colCount > 0) {
            rowCount = items.size()/colCount + 1;
        } else {
            rowCount = items.size()/colCount;
        }

        // Each row takes the icon height, one text line and three spaces; a page button height and
        // four more spaces are then added, e.g. icon 48, text 16, space 5 and 3 rows give 237,
        // plus a 30 button and 20 gives 287.
        requestHeight = (imgH + styleH + this.getSpace()*3)*rowCount;
        int baseHeight = UIAdapterUtil.getInstance().getButtonH("PAGE");
        requestHeight += baseHeight;

        requestHeight += this.getSpace()*4;

        this.requestWidth = SettingUtil.getPageContentWidth();

        // Listeners are told only after items and sizes are all updated.
        this.fireStateChanged();
    }

    public List<TemplateIconItem> getItems() {
        return items;
    }

    /**
     * Replaces the items without recomputing rows or requestHeight.
     */
    public void setItems(List<TemplateIconItem> items) {
        this.items = items;
    }

    public int getRequestHeight() {
        return requestHeight;
    }

    public int getRequestWidth() {
        return requestWidth;
    }

    public Font getTextFont() {
        return textFont;
    }

    public TimePeriod getTimeperiod() {
        return timeperiod;
    }

    public void setTimeperiod(TimePeriod timeperiod) {
        this.timeperiod = timeperiod;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }
}
