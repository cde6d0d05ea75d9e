/*
 * Shows, for one time period, a grid with one row per vertex and check boxes for its selection,
 * access control and time period connection, then turns the boxes back into three structure
 * parameter records. The constructor runs jbInit, which lays out the dialog and calls
 * initPercNodes. That method queries PIPSManagerService.lookPIPSStructureParam for the period's
 * parameters, merges them per vertex through changeData, and builds a label and three check boxes
 * for each row. The ids and the name it captures are read again by getDataFromGui when the dialog
 * is confirmed. Only a period whose "current" flag is true gets editable boxes and an OK button
 * that saves.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriList;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.util.PercStrucParamUtils;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JPanel;

/* 时间阶段的顶点选择、访问控制与连接配置对话框 */
public class PercStructConfDlg extends OriConfDlg {
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    String m_strTitle = "";
    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();
    OriList m_selected = new OriList();
    OriList m_unselect = new OriList();
    /**
     * These are parallel arrays indexed by row: entry i of all four belongs to the same vertex,
     * and getDataFromGui relies on this to pair a label's text with its box state. They start
     * empty, so the removal loop in initPercNodes does nothing on the first load.
     */
    OriLabel[] m_labPercName = new OriLabel[0];
    OriCheckBox[] m_chkselected = new OriCheckBox[0];
    OriCheckBox[] m_chkconnected = new OriCheckBox[0];
    OriCheckBox[] m_chkaccessed = new OriCheckBox[0];
    /**
     * This is the time period being edited. Its tpid keys the lookup and its current flag decides
     * whether anything may change. It must be set before jbInit runs, because initPercNodes reads
     * it.
     */
    JSONObject m_timeperiod = null;
    OriPanel percpnl = new OriPanel();
/**
 * These hold the ids of the nodeselect, nodeconnect and nodeaccess records found by the lookup,
 * and stay empty when none was found. A non-empty id is copied into the matching record in
 * getDataFromGui; an empty one is left out. m_strname is the name taken from the nodeselect value.
 */
String m_selectid = "";
String m_connectid = "";
String m_accessid = "";
String m_strname = "";
    /**
     * 编辑时间阶段的结构参数
     * @param strTitle 对话框标题
     * @param timperiod 时间阶段
     */
    public PercStructConfDlg(String strTitle,JSONObject timperiod) {
        try {
            m_strTitle = strTitle;
            m_timeperiod = timperiod;
            // jbInit builds the panel, including the vertex rows, before start() is called.
            jbInit();
            checkGuiData(1);

            start();

        } catch (Exception ex) {
            // A failure here is only logged, so the constructor still returns a dialog, possibly
            // with fewer rows or none.
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }


    void jbInit() throws Exception {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_btnOK.setMaximumSize(new Dimension(70, 24));
        m_btnOK.setMinimumSize(new Dimension(70, 24));
        m_btnOK.setPreferredSize(new Dimension(70, 24));
        m_btnOK.setText("确认");
        m_btnOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                m_btnOK_actionPerformed(e);
            }
        });
        m_btnCancel.setMaximumSize(new Dimension(70, 24));
        m_btnCancel.setMinimumSize(new Dimension(70, 24));
        m_btnCancel.setPreferredSize(new Dimension(70, 24));
        m_btnCancel.setText("取消");
        m_btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                m_btnCancel_actionPerformed(e);
            }
        });
        m_selected.setMinimumSize(new Dimension(124, 24));
        m_selected.setPreferredSize(new Dimension(124, 24));
        m_unselect.setMinimumSize(new Dimension(124, 24));
        m_unselect.setPreferredSize(new Dimension(124, 24));
        m_selected.setVisibleRowCount(8);
        m_unselect.setVisibleRowCount(8);
        m_pnlInfo.setPreferredSize(new Dimension(360, 260));
        m_pnlInfo.setMinimumSize(new Dimension(360, 260));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(580, 560));
        panel1.setPreferredSize(new Dimension(580, 560));
        this.setMinimumSize(new Dimension(580, 570));
        this.setPreferredSize(new Dimension(580, 570));
        this.add(panel1, BorderLayout.CENTER);
        // The vertex grid sits in a scroll pane at row 3 of the info panel with weighty 4.0, so it
        // takes the spare height and scrolls when there are many vertices.
        m_pnlInfo.add(new OriScrollPane(percpnl), new GridBagConstraints(0, 3, 3, 1, 1.0,
                4.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));
        percpnl.setLayout(new  GridBagLayout());
        OriLabel label1 = new OriLabel("顶点名称");
        label1.setFont(new Font("微软雅黑",1,15));
        OriLabel label2 = new OriLabel("选择状态");
        label2.setFont(new Font("微软雅黑",1,15));
        OriLabel label3 = new OriLabel("访问控制");
        label3.setFont(new Font("微软雅黑",1,15));
        OriLabel label4 = new OriLabel("时间阶段连接");
        label4.setFont(new Font("微软雅黑",1,15));
        // The header labels occupy grid row 0 of percpnl; initPercNodes places vertex i at row i+1
        // below them.
        percpnl.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        percpnl.add(label2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        percpnl.add(label3, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        percpnl.add(label4, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        initPercNodes();
        panel1
                .add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                        10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                        0, 10, 0, 10), 0, 0));
    }

    @SuppressWarnings("unchecked")
	private void initPercNodes(){
        try {
// Clearing the ids first means a parameter missing from this lookup leaves its id empty instead of
// keeping one from an earlier load.
m_selectid = "";
m_connectid = "";
m_accessid = "";
m_strname = "";
            // Removes the previous rows' components using the old arrays before those arrays are
            // replaced, so reloading does not stack rows on top of each other.
            for(int i=0;i<m_labPercName.length;i++){
                percpnl.remove(m_labPercName[i]);
                percpnl.remove(m_chkselected[i]);
                percpnl.remove(m_chkaccessed[i]);
                percpnl.remove(m_chkconnected[i]);
            }
            JSONArray m_params = new JSONArray();
            boolean current = m_timeperiod.optBoolean("current");
            JSONObject cond = new JSONObject();
            cond.put("tpid", m_timeperiod.optString("tpid"));
            // The name condition passes all four parameter names as one quoted, comma-separated
            // string.
            cond.put("name","'nodeselect','nodeconnect','nodeaccess','pretimeperiod'");
            // A null result makes the loop condition below stop at once, which leaves the grid
            // with only its header.
            JSONArray params = (JSONArray) Service.execute("PIPSManagerService.lookPIPSStructureParam", cond);
            for(int i=0;params!=null && i<params.length();i++){
                JSONObject param = params.getJSONObject(i);
                String name = param.optString("name");
                Object val = param.opt("val");
                // String values are vertex maps. Any string-valued parameter that is neither
                // nodeselect nor nodeconnect falls into the access branch.
                if(val instanceof String) {
                    if(name.equalsIgnoreCase("nodeselect")){
m_selectid = param.optString("id");
                        JSONObject selectobj = PercStrucParamUtils.analyzNodes((String)val);
// The name is read before changeData, because changeData deletes the name and type keys from the
// parsed object.
m_strname = selectobj.optString("name");
                        changeData(m_params,selectobj,"select");
                    }else if(name.equalsIgnoreCase("nodeconnect")){
m_connectid = param.optString("id");
                        JSONObject connectobj = PercStrucParamUtils.analyzNodes((String)val);
                        changeData(m_params,connectobj,"connect");
                    }else{
m_accessid = param.optString("id");
                        JSONObject accessobj = PercStrucParamUtils.analyzNodes((String)val);
                        changeData(m_params,accessobj,"access");
                    }
                }
                else if(val instanceof JSONObject){
                    // An object value carries a percsel string, which is parsed the same way and
                    // stored as the preselect field that controls the connect box.
                    String percsel = ((JSONObject)val).optString("percsel");
                    JSONObject preselectobj = PercStrucParamUtils.analyzNodes(percsel);
                    changeData(m_params,preselectobj,"preselect");
                }
            }
// m_params holds one row per distinct vertex name, so all four arrays get that length.
m_labPercName = new OriLabel[m_params.length()];
m_chkselected = new OriCheckBox[m_params.length()];
m_chkconnected = new OriCheckBox[m_params.length()];
m_chkaccessed = new OriCheckBox[m_params.length()];
            for(int i=0;i<m_params.length();i++){
                JSONObject param = m_params.getJSONObject(i);
m_labPercName[i] = new OriLabel(param.optString("name"));
m_chkselected[i] = new OriCheckBox("启用");
                m_chkselected[i].setSelected(param.optString("select").equalsIgnoreCase("true"));
m_chkaccessed[i] = new OriCheckBox("控制");
                m_chkaccessed[i].setSelected(param.optString("access").equalsIgnoreCase("true"));
m_chkconnected[i] = new OriCheckBox("连接");
                m_chkconnected[i].setSelected(param.optString("connect").equalsIgnoreCase("true"));
                // A vertex whose preselect is not "true" cannot be connected: its box is disabled
                // and forced off even if nodeconnect stored true, so saving writes false for it.
                if(param.optString("preselect").equalsIgnoreCase("true")) {
                    m_chkconnected[i].setEnabled(true);
                } else {
                    m_chkconnected[i].setEnabled(false);
                    m_chkconnected[i].setSelected(false);
                }
                // For a period that is not current, every box is disabled, matching the OK
                // handler, which only saves current periods.
                if(!current){
                    m_chkselected[i].setEnabled(false);
                    m_chkaccessed[i].setEnabled(false);
                    m_chkconnected[i].setEnabled(false);
                }
                // Row i+1 keeps the header at row 0. The three box columns take weightx 1.0 so
                // they share the width.
                percpnl.add(m_labPercName[i], new GridBagConstraints(0, i+1, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
                percpnl.add(m_chkselected[i], new GridBagConstraints(1, i+1, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
                percpnl.add(m_chkaccessed[i], new GridBagConstraints(2, i+1, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
                percpnl.add(m_chkconnected[i], new GridBagConstraints(3, i+1, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
            }
        } catch (Exception ex) {
            // Loading errors are printed and not rethrown, so the dialog keeps whatever rows were
            // built.
            ex.printStackTrace();
        }
    }

    /**
     * Merges one parsed vertex map into the per-vertex rows. Each remaining key is a vertex name,
     * and its value is stored under the given field (select, connect, access or preselect) of that
     * vertex's row, which is created the first time the vertex appears. For example, select
     * {A:true,B:false} followed by connect {A:true} gives the rows
     * {name:A,select:true,connect:true} and {name:B,select:false}.
     */
    private void changeData(JSONArray params,JSONObject obj,String name){
        // type and name describe the parsed value rather than a vertex, and would otherwise become
        // rows.
        obj.remove("type");
        obj.remove("name");
        for(Map.Entry<String,Object> val : obj.getMap().entrySet()){
            try {
                String key = val.getKey();
                Object val1 = obj.opt(key);
                JSONObject newobj = params.getJSONObjectByKey("name", key);
                if(newobj==null){
                    newobj = new JSONObject();
                    params.put(newobj);
                    newobj.put("name",key);
                }
                // A JSONException skips only this key; the other vertices are still merged.
                newobj.put(name, val1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * @return 返回为空则表示数据是正确的,不为空则表示出错
     */
    public String checkGuiData(int iType) {
        // No field needs setup or validation here, so every mode reports the data as correct.
        if (iType == 1) {
            return null;
        } else if (iType == 2) {
            return null;
        }
        return null;
    }

    /**
     * 设置一些定制化的数据
     */
    public void setCustomData() {
        setDisplayMode(2);
        setTitle(m_strTitle);
        setDlgType(3);
        // This is the update counterpart of the lookup service queried in initPercNodes.
        setServiceName("PIPSManagerService.updatePIPSStructureParam");
    }

    @SuppressWarnings("unchecked")
	@Override
    public Object getDataFromGui() {
        // Returns three records in the order nodeselect, nodeaccess, nodeconnect. Each is built in
        // two passes on the same object. The first pass makes a vertex map holding m_strname, the
        // type, and each row's label mapped to "true" or "false"; getPercStructParam turns this
        // map into the val string. The object is then cleared and refilled as the record.
        JSONArray objData = new JSONArray();
        try {
            JSONObject select = new JSONObject();
            select.put("name", m_strname);
            select.put("type","select");
            for(int i=0;i<m_chkselected.length;i++){
                if(m_chkselected[i].isSelected()){
                    // The label texts are the vertex names produced by changeData, which are
                    // unique, so each row yields one key.
                    select.put(m_labPercName[i].getText(), "true");
                }else{
                    select.put(m_labPercName[i].getText(), "false");
                }
            }
            String selectval = PercStrucParamUtils.getPercStructParam(select);
            // Clearing after serialising lets the same object be reused as the record without the
            // vertex keys remaining in it.
            select.getMap().clear();
            // The id is included only when initPercNodes found an existing nodeselect record.
            if(m_selectid.length()>0) select.put("id", m_selectid);
            select.put("name","nodeselect");
            select.put("type",2);
            select.put("val", selectval);
            select.put("priority",9);
            select.put("status",0);
            objData.put(select);
            JSONObject access = new JSONObject();
            access.put("name", m_strname);
            access.put("type","access");
            for(int i=0;i<m_chkaccessed.length;i++){
                if(m_chkaccessed[i].isSelected()){
                    access.put(m_labPercName[i].getText(), "true");
                }else{
                    access.put(m_labPercName[i].getText(), "false");
                }
            }
            String accessval = PercStrucParamUtils.getPercStructParam(access);
            access.getMap().clear();
            if(m_accessid.length()>0) access.put("id", m_accessid);
            access.put("name","nodeaccess");
            access.put("type",2);
            access.put("val", accessval);
            access.put("priority",9);
            access.put("status",0);
            objData.put(access);
            JSONObject connect = new JSONObject();
            connect.put("name", m_strname);
            connect.put("type","connect");
            for(int i=0;i<m_chkconnected.length;i++){
                if(m_chkconnected[i].isSelected()){
                    connect.put(m_labPercName[i].getText(), "true");
                }else{
                    connect.put(m_labPercName[i].getText(), "false");
                }
            }
            String connectval = PercStrucParamUtils.getPercStructParam(connect);
            connect.getMap().clear();
            if(m_connectid.length()>0) connect.put("id", m_connectid);
            connect.put("name","nodeconnect");
            connect.put("type",2);
            connect.put("val", connectval);
            connect.put("priority",9);
            connect.put("status",0);
            objData.put(connect);
        } catch (JSONException ex) {
            // The records built before the error are still returned.
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    public void setDataToGui(JSONObject _obj) {
        // 数据由 initPercNodes 加载
    }

    /**
     * On a period that is not current, OK behaves exactly like Cancel, so no records are saved.
     */
    void m_btnOK_actionPerformed(ActionEvent e) {
        // 只有当前正在使用的时间阶段才能修改保存他
        if (m_timeperiod.optBoolean("current")) actionPerformed_Ok(e,true);
        else actionPerformed_Cancel(e);
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }
}
