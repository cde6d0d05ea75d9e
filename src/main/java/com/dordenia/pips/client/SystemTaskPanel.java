/*
 * Shows system tasks in a six-column table that has no toolbar and offers no add or modify.
 * refurbishView fetches task records from the PIPSSysService.lookSystemTasks service with an empty
 * condition. changeDataForGui derives the display keys status_cn and type_cn from numeric status
 * and type codes. The status_cn and type_cn columns read those derived keys rather than the raw
 * codes.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class SystemTaskPanel extends OriMgtPanel {

    /**
     * 构造函数
     *
     */
    public SystemTaskPanel() {
        try {

            setName("系统任务");
            start();
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }


    public void setCustomData() {
        setTableColumn(new String[] { "状态", "进度", "类型", "创建时间", "结束时间", "执行结果" });
        setTableColumn_DB(new String[] { "status_cn", "progress", "type_cn", "stime", "etime", "result" });
        setTableColumnWidths(new int[] { 100, 100, 100, 200, 200, 600 });
        // Types pair with columns by index: "progress" is int, "stime" and "etime" are dates.
        setTableColumnTypes(new String[] { "char", "int", "char", "date", "date",
                "char" });
        getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setToolBar(false);
    }


    public void refurbishView() {
        try {
            JSONObject cond = new JSONObject();
            JSONArray params = (JSONArray) Service.execute("PIPSSysService.lookSystemTasks", cond);
            setDataToTable(params);
        } catch (Exception ex) {
            OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
        }
    }


    /**
     * Left empty: tasks cannot be created or edited from this panel.
     */
    public void openAddWindow() {
    }


    public void openModifyWindow() {
    }

    /**
     * Records are labelled in place, and the same array is returned; a null array skips the loop
     * and comes back null.
     */
    public JSONArray changeDataForGui(JSONArray vRecord) {
        for (int i = 0; vRecord != null && i < vRecord.length(); i++) {
            try {
                JSONObject obj=vRecord.optJSONObject(i);
                int status = obj.optInt("status");
                // Codes 1–4 map to running, waiting, finished and cancelled; any other code leaves
                // the record without a status_cn key.
                switch (status) {
                    case 1:
                        obj.put("status_cn", "执行中");
                        break;

                    case 2:
                        obj.put("status_cn", "等待中");
                        break;

                    case 3:
                        obj.put("status_cn", "执行完成");
                        break;

                    case 4:
                        obj.put("status_cn", "取消");
                        break;
                    default:break;
                }

                // Type codes 1–3 mean information-base backup, restore and copy; other codes add
                // no type_cn.
                int type = vRecord.optJSONObject(i).optInt("type");
                switch (type) {
                    case 1:
                        obj.put("type_cn", "信息库备份");
                        break;

                    case 2:
                        obj.put("type_cn", "信息库恢复");
                        break;

                    case 3:
                        obj.put("type_cn", "信息库复制");
                        break;
                    default:break;
                }
            } catch (JSONException ex) {

            }
        }
        return vRecord;
    }
}
