/*
 * Lists system parameters in a four-column table and opens SystemParamConfigDlg to add or edit
 * one. refurbishView queries the PIPSSysService.lookSystemParamters service with an empty
 * condition and loads the returned array into the table. After a dialog reports success, the add
 * and modify methods reload the table and reselect a row. They use the index captured before the
 * dialog opened.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class SystemParamPanel extends OriMgtPanel {


    /**
     * 构造函数
     *
     */
    public SystemParamPanel() {
        // Construction errors are logged, not rethrown, so the panel is still created if setName
        // or start fails.
        try {
            setName("系统参数");
            start();
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }


    public void setCustomData() {
        // Headers, JSON keys and widths pair up by index, e.g. "参数名称" shows key "name" at width
        // 230, so the three arrays must keep the same order and length.
        setTableColumn(new String[] { "参数名称", "显示名称", "参数赋值", "参数说明" });
        setTableColumn_DB(new String[] { "name", "sname", "val", "desc" });
        setTableColumnWidths(new int[] { 230, 230, 600, 230 });
        getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }


    public void refurbishView() {
        try {
            JSONObject cond = new JSONObject();
            // A non-array result makes the cast throw, which is caught below like a service
            // failure.
            JSONArray params = (JSONArray) Service.execute("PIPSSysService.lookSystemParamters", cond);
            setDataToTable(params);
        } catch (Exception ex) {
            // On any failure the message is shown as a warning and setDataToTable is skipped.
            OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
        }
    }


    public void openAddWindow() {
        // The index is read before the dialog because refurbishView reloads the table; if row 3
        // was selected, row 4 is selected afterwards.
        int iselect = getMgtTable().getSelectedRow();
        SystemParamConfigDlg dlg = new SystemParamConfigDlg("系统运行参数");
        dlg.showView();
        if (dlg.isOpertionOk()) {
            refurbishView();
            setSelectedRow(iselect + 1);
        }
    }


    public void openModifyWindow() {
        JSONObject data = getSeletedDataFromGui();
        if (data == null) {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个参数进行修改！");
            return;
        }
        int iselect = getMgtTable().getSelectedRow();
        SystemParamConfigDlg dlg = new SystemParamConfigDlg("系统运行参数");
        // Only the modify path sets dialog type 1 and prefills the selected row's data.
        dlg.setDlgType(1);
        dlg.setDataToGui(data);
        dlg.showView();
        if (dlg.isOpertionOk()) {
            refurbishView();
            setSelectedRow(iselect);
        }
    }


    @Override
    public void openPropertyWindow() {
        // Viewing properties reuses the modify dialog flow.
        openModifyWindow();
    }

}
