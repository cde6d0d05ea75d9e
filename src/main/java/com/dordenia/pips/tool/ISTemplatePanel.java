/*
 * Keeps a table of information-fragment templates (JSON keys name, val and desc) and adds or edits
 * rows through ISTemplateConfigDlg. Both paths read the dialog's JSON result after showView
 * returns and reject a name another row already holds before changing the table. A new row goes
 * just after the current selection, or at the end when nothing is selected, and the row just
 * written is reselected.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class ISTemplatePanel extends OriMgtPanel {

    JSONArray vals = null;

    /**
     * Any exception while naming or starting the panel is logged, so the constructor itself does
     * not throw.
     */
    public ISTemplatePanel() {
        try {
            setName("信息片段模板");
            start();
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Headings, JSON keys and widths are matched by position, so the three arrays must keep the
     * same length and order.
     */
    public void setCustomData() {
        setTableColumn(new String[] {"信息片段格式名称", "信息片段格式文件名", "描述"});
        setTableColumn_DB(new String[] {"name", "val", "desc"});
        setTableColumnWidths(new int[] {150, 480, 200});
        getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setRefresh(false);
    }

    public void openAddWindow() {
        ISTemplateConfigDlg dlg = new ISTemplateConfigDlg("信息片段模板");
        dlg.showView();
        if (dlg.isOpertionOk()) {
            JSONObject newdata = (JSONObject) dlg.getGuiData();
            String name = newdata.optString("name");
            // A non-negative index means a row already has this name. That row is selected so the
            // user sees the clash, and nothing is added.
            int idx = getIndex("name", name);
            if (idx >= 0) {
                setSelectedRow(idx);
                OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 信息片段模板已经存在！请修改。");
                return;
            }
            int count = getMgtTable().getRowCount();
            // With rows 0..4 and row 2 selected, the new row is inserted at 3 and becomes the
            // selection. With no selection the index is -1, and the row is appended at count (5
            // here).
            idx = getMgtTable().getSelectedRow();
            if (idx != -1) {
                JSONArray datas = new JSONArray();
                datas.put(newdata);
                insertDataToTable(datas, idx + 1);
                setSelectedRow(idx + 1);
            }
            else {
                addTableRow(newdata);
                setSelectedRow(count);
            }
        }
    }

    public void openModifyWindow() {
        JSONObject data = getSeletedDataFromGui();
        if (data == null) {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个信息片段模板进行修改！");
            return;
        }
        // The index is read before the dialog opens, so the duplicate check below can tell the
        // edited row from a real clash.
        int iselect = getMgtTable().getSelectedRow();
        ISTemplateConfigDlg dlg = new ISTemplateConfigDlg("信息片段模板");
        dlg.setDlgType(1);
        dlg.setDataToGui(data);
        dlg.showView();
        if (dlg.isOpertionOk()) {
            JSONObject newdata = (JSONObject) dlg.getGuiData();
            String name = newdata.optString("name");
            int idx = getIndex("name", name);
            // A match on the edited row itself is allowed, so saving without renaming passes.
            if (idx >= 0 && idx != iselect) {
                OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 信息片段模板已经存在！请重新修改。");
                return;
            }
            JSONArray datas = new JSONArray();
            datas.put(newdata);
            updateSelectedTableRow(datas);
            setSelectedRow(iselect);
        }
    }

    public void openPropertyWindow() {
        openModifyWindow();
    }

}
