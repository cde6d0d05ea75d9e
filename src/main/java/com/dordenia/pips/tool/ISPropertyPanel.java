/*
 * Builds the individual-property table from the field list in ./config/pips/pipsfield.xml and
 * reuses saved entries that match by "name". The rows come from the file, not from the input, so
 * saved entries with no field of the same name in the file are dropped. Only the assignment-source
 * column can be edited, through a combo box with three choices.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableColumn;

public class ISPropertyPanel extends OriMgtPanel {
    public ISPropertyPanel(){
        try {
            setName("个体属性");
            start();
            setTableEdit();
        }
        catch (Exception ex){
            (OriLog.getLogger(this.getClass())).error(OriLog.logStack(ex));
        }
    }
    public void setCustomData(){
        this.setTableColumn(new String[]{"属性域","字段名","字段显示名","赋值来源","字段数据名","数据类型"});
        this.setTableColumn_DB(new String[]{"domain","name","sname","valtype","dname","dtype"});
        this.setTableColumnWidths(new int[]{100,220,120,100,100,80});
        this.getMgtTable().setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.setRefresh(false);
        this.setToolBar(false);
    }
    public void setDatas(JSONArray datas){
        // init must run after the rows are loaded, because it marks cells editable for the current
        // row count.
        this.setDataToTable(initPipsField(datas));
        init();
    }
    private JSONArray initPipsField(JSONArray olddatas){
        JSONArray newdatas=new JSONArray();
        String filename = "./config/pips/pipsfield.xml";
        try {
            String data = FileUtils.getDataFromFile(filename);
            // If the file cannot be read the table ends up empty, not filled with the saved data.
            if (data == null) {
                return newdatas;
            }
            JSONArray datas = Utils.getJSONArrayFromElements(data);
            if (datas == null) {
                (OriLog.getLogger(this.getClass())).error("解析 " + filename + " 数据失败！");
                return newdatas;
            }
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject data1 = datas.optJSONObject(i);
                String domain1 = data1.optString("domain");
                // Fields with an empty domain are skipped, so they never become rows.
                if (domain1.length()> 0) {
                    String name=data1.optString("name");
                    JSONObject val=(olddatas==null)?null:olddatas.getJSONObjectByKey("name",name);
                    if(val==null){
                        JSONObject obj = new JSONObject();
                        obj.put("domain", domain1);
                        obj.put("name", name);
                        obj.put("sname",data1.optString("sname"));
                        obj.put("dname",data1.optString("dname"));
                        obj.put("dtype",data1.optString("dtype"));
                        obj.put("valtype","信息片段");
                        newdatas.put(obj);
                    }
                    else{
                        // A saved entry is reused as the row object, with the file's entry passed
                        // to its append; new fields get the file values and source 信息片段, the
                        // combo's first choice.
                        val.append(data1);
                        newdatas.put(val);
                    }
                }
            }
        }
        catch(JSONException ex){
            (OriLog.getLogger(this.getClass())).error(OriLog.logStack(ex));
        }
        return newdatas;
    }
    public void setTableEdit(){
        DefaultCellEditor ele=null;
        // The header text must match the one set in setCustomData for the column lookup to find
        // it.
        TableColumn   col1   =   this.getCurrTable().getColumn("赋值来源");
        OriComboBox  comb=new OriComboBox ();
        comb.addItem("信息片段");
        comb.addItem("感知结构");
        comb.addItem("系统");
        ele=new DefaultCellEditor(comb);
        col1.setCellEditor(ele);
        getCurrTable().repaint();
    }
    private void init(){
        int iCount = this.getCurrTable().getRowCount();
        if (iCount > 0) {
            int index[][] = new int[iCount][2];
            for (int i = 0; i < iCount; i++) {
                // 每行仅第3列（赋值来源）可编辑
                index[i][0] = i;
                // Index 3 is the position of 赋值来源 in the column arrays of setCustomData; moving
                // that column means changing this number too.
                index[i][1] = 3;
            }
            this.getCurrTable().setEditableCellIndexes(index);
        }
    }
}
