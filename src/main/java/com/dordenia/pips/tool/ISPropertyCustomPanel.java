/*
 * Shows the property list of an information-fragment format as a table and lets the user edit each
 * row's validity, list flag, assignment method, rule and display name. setBaseData supplies the
 * base structure and setDatas supplies saved customizations; either call rebuilds the rows by
 * matching the two on "name". Both calls share m_validnum, which counts rows marked valid and is
 * shown in a number field added to the toolbar. Renderers highlight any cell whose value differs
 * from the default. openModifyWindow edits one selected row through a dialog and keeps the counter
 * in step with the change.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ISPropertyCustomPanel extends OriMgtPanel {
    /**
     * Saved per-property settings, matched to base properties by their "name" value; may be null,
     * in which case every row gets default values.
     */
    JSONArray m_datas = null;
    /**
     * Base structure whose "property" array decides which rows exist; until it is set, setDatas
     * builds nothing.
     */
    JSONObject m_base = null;
    ISMainStructPanel mainpnl = null;
    OriNumberField m_txtVaildRecord = new OriNumberField(0, 4, 0.0, 100.0, false);
    /**
     * Number of rows whose "valid" flag is true; recomputed from scratch by setDatas and changed
     * by one per edit in openModifyWindow.
     */
    int m_validnum = 0;
    public ISPropertyCustomPanel(){
        try {
            setName("信息片段格式-个体属性");
            start();
            setTableColor();
        }
        catch (Exception ex){
            (OriLog.getLogger(this.getClass())).error(OriLog.logStack(ex));
        }
    }
    public void setCustomData(){
        // These three arrays are parallel by index: header text, JSON key and width, so header 有效性
        // shows key "valid" at width 120.
        this.setTableColumn(new String[]{"属性域","字段名","有效性","列表项","字段显示名","字段数据名","赋值方式","赋值规则","数据类型"});
        this.setTableColumn_DB(new String[]{"domain","name","valid","islist","sname","dname","valmethod","valrule","dtype"});
        this.setTableColumnWidths(new int[]{100,200,120,120,150,100,100,200,120});
        this.getMgtTable().setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.setRefresh(false);
        this.setToolBar(false);
    }
    public void setTableColor() {
        DefaultTableCellRenderer  colorRenderer=new DefaultTableCellRenderer (){
            public void setValue(Object value) {
                if ("true".equalsIgnoreCase(value.toString())) {
                    setBackground(Color.YELLOW);
                    setForeground(Color.BLUE);
                } else {
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                }
                super.setValue(value);
            }
        };
        // Columns are found by header text, so these strings must match the headers given in
        // setCustomData.
        TableColumn   col   =   getCurrTable().getColumn("有效性");
        col.setCellRenderer(colorRenderer);
        DefaultTableCellRenderer  colorRenderer1=new DefaultTableCellRenderer (){
            public void setValue(Object value) {
                // True list items are pink, which keeps them apart from valid cells, which are
                // yellow.
                if ("true".equalsIgnoreCase(value.toString())) {
                    setBackground(Color.PINK);
                    setForeground(Color.BLUE);
                } else {
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                }
                super.setValue(value);
            }
        };
        col   =   getCurrTable().getColumn("列表项");
        col.setCellRenderer(colorRenderer1);
        DefaultTableCellRenderer  colorRenderer2=new DefaultTableCellRenderer (){
            public void setValue(Object value) {
                // The default method "仅仅创建" stays white and any other method is orange, so changed
                // rows stand out.
                if ("仅仅创建".equalsIgnoreCase(value.toString())) {
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                } else {
                    setBackground(Color.ORANGE);
                    setForeground(Color.BLUE);
                }
                super.setValue(value);
            }
        };
        col   =   getCurrTable().getColumn("赋值方式");
        col.setCellRenderer(colorRenderer2);
        DefaultTableCellRenderer  colorRenderer3=new DefaultTableCellRenderer (){
            public void setValue(Object value) {
                // An empty rule stays white and any non-empty rule is cyan.
                if ("".equalsIgnoreCase(value.toString())) {
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                } else {
                    setBackground(Color.CYAN);
                    setForeground(Color.BLUE);
                }
                super.setValue(value);
            }
        };
        col   =   getCurrTable().getColumn("赋值规则");
        col.setCellRenderer(colorRenderer3);
        getCurrTable().repaint();
    }
    public JToolBar getOtherToolBar(){
        JToolBar otherbar=super.getOtherToolBar();
        OriLabel label=new OriLabel("有效字段数");
        otherbar.addSeparator();
        otherbar.add(label);
        // The count field sits after the label so the toolbar reads label then number; the fixed
        // 40x24 size keeps it small.
        otherbar.add(m_txtVaildRecord);
        m_txtVaildRecord.setMinimumSize(new Dimension(40, 24));
        m_txtVaildRecord.setPreferredSize(new Dimension(40, 24));
        m_txtVaildRecord.setFont(new Font("微软雅黑", Font.BOLD, 14));
        m_txtVaildRecord.setForeground(java.awt.Color.BLUE);
        return otherbar;
    }
    /**
     * Saved settings are only merged once setBaseData has given m_base, so calling this first just
     * stores them.
     */
    public void setDatas(JSONArray datas){
        m_datas=datas;
        setDatas();
    }
    /**
     * Because both setters rebuild the table, the base and the saved settings can arrive in either
     * order.
     */
    public void setBaseData(JSONObject base,ISMainStructPanel mainpnl){
        m_base=base;
        this.mainpnl=mainpnl;
        setDatas();
    }
    /**
     * Builds one row per base property, taking domain, name, dname and dtype from the base and the
     * editable fields from saved data. For example, base properties A and B with saved data
     * holding only A as valid give row A with its saved values, row B with defaults, and a count
     * of 1.
     */
    private void setDatas(){
        if(m_base==null){
            return ;
        }
        m_validnum=0;
        JSONArray basedatas=m_base.optJSONArray("property");
        JSONArray datas=new JSONArray();
        for(int i=0;basedatas!=null&&i<basedatas.length();i++){
            try{
                JSONObject obj=basedatas.optJSONObject(i);
                if(obj!=null){
                    String name=obj.optString("name");
                    // A property with no saved entry of the same name falls through to the
                    // defaults below.
                    JSONObject newval=m_datas==null?null:m_datas.getJSONObjectByKey("name", name);
                    JSONObject newobj=new JSONObject();
                    newobj.put("domain", obj.optString("domain"));
                    newobj.put("name", obj.optString("name"));
                    newobj.put("sname", obj.optString("sname"));
                    newobj.put("dname", obj.optString("dname"));
                    newobj.put("dtype", obj.optString("dtype"));
                    // These defaults are the same values the renderers draw in white.
                    if(newval==null){
                        newobj.put("valid", false);
                        newobj.put("valmethod", "仅仅创建");
                        newobj.put("valrule", "");
                        newobj.put("islist", false);
                    }
                    else{
                        boolean valid=newval.optBoolean("valid");
                        boolean islist=newval.optBoolean("islist");
                        String valmethod=newval.optString("valmethod");
                        String valrule=newval.optString("valrule");
                        String sname=newval.optString("sname");
                        newobj.put("valid", valid);
                        newobj.put("valmethod",valmethod );
                        newobj.put("valrule",valrule );
                        newobj.put("islist",islist );
                        // A saved display name replaces the base one written above, since put on
                        // an existing key overwrites it.
                        newobj.put("sname",sname );
                        if(valid){
                            m_validnum++;
                        }
                    }
                    datas.put(newobj);
                }
            }
            catch(JSONException ex){}
        }
        m_txtVaildRecord.setText(m_validnum+"");
        setDataToTable(datas);
    }
    /**
     * The row is sent back to the table only after the dialog is confirmed and the name check
     * passes; cancelling leaves everything as it was.
     */
    public void openModifyWindow(){
        JSONObject data=this.getSeletedDataFromGui();
        if(data==null){
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个信息片段格式-个体属性进行修改！");
            return;
        }
        // The selected index is kept before the dialog opens so the edited row can be written back
        // and reselected at the same position.
        int iselect=this.getMgtTable().getSelectedRow();
        boolean oldvalid=data.optBoolean("valid");
        ISPropertyCustomConfigDlg dlg=new ISPropertyCustomConfigDlg("信息片段格式-个体属性", this.mainpnl);
        dlg.setDlgType(1);
        dlg.setDataToGui(data);
        dlg.showView();
        if(dlg.isOpertionOk()){
            JSONObject newdata=(JSONObject)dlg.getGuiData();
            boolean valid=newdata.optBoolean("valid");
            // The counter changes only when validity flips: true to false takes one off, false to
            // true adds one, and no change keeps it.
            if(oldvalid){
                if(!valid){
                    m_validnum--;
                }
            }
            else{
                if(valid){
                    m_validnum++;
                }
            }
            m_txtVaildRecord.setText(m_validnum+"");
            
            String name=newdata.optString("name");
            int idx=getIndex("name",name);
            // A match at the selected row itself is the row being edited, so only a different row
            // with the same name counts as a duplicate.
            if(idx>=0&&idx!=iselect){//存在这个数据
                OriPrintf.OPTION_WARNING_MESSAGE(this, name+" 信息片段格式-个体属性已经存在！请重新修改。");
                return;
            }
            JSONArray datas=new JSONArray();
            datas.put(newdata);
            // The edited object is wrapped in an array because the update call takes a JSONArray.
            updateSelectedTableRow(datas);
            this.setSelectedRow(iselect);
        }
    }
    /**
     * Opening properties does the same as modify.
     */
    public void openPropertyWindow(){
        openModifyWindow();
    }
}
