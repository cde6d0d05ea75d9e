/*
 * Management panel that shows every row of tempdb.testdata in a table. The constructor names the
 * panel and starts it. setCustomData sets the column headers, database field names and widths, and
 * refurbishView fills the rows.
 */
package com.dordenia.pips.client.service;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

public class TestServicePanel extends OriMgtPanel {
    public TestServicePanel() {
        try {
            setName("查看测试情况");
            this.start();
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

    }

    @Override
    public void setCustomData() {

        setTableColumn(new String[]{"标识", "用户标识", "时间阶段", "信息片段标识", "开始时间", "结束时间", "数据", "目的姓名", "标题", "主体结构", "附件名"});
        // Paired by position with the headers above and the widths below, so all three arrays must
        // keep the same order and length, eleven each.
        setTableColumn_DB(new String[]{"id", "uid", "tpid", "isid", "stime", "etime", "data", "destpersonname", "localtitle", "dcontent", "filename"});
        setTableColumnWidths(new int[]{150, 150, 150, 150, 150, 150, 300, 150, 150, 150, 150});
        this.setToolBar(false);
    }


    @Override
    public void refurbishView() {
        try {
            SQLService sqlservice = SQLService.getDao();
            JSONObject ret = sqlservice.execute("select * from tempdb.testdata");
            // The query reply nests its rows: the first element of the outer "result" array holds
            // its own "result" array, and that inner array becomes the table data.
            ret = ret.optJSONArray("result").getJSONObject(0);
            setDataToTable(ret.optJSONArray("result"));

        } catch (Exception ex) {

        }

    }
}
