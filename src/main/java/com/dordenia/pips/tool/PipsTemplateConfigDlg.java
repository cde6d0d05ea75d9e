/*
 * A Swing dialog for editing a perception template: its name, version, default command,
 * description, four tabbed tables (perception structure, information-fragment templates, semantic
 * rules and relation rules) and three checked lists that set the default select, connect and
 * access flags of the main perception's first-level vertices. The constructor builds the layout,
 * seeds the structure table with a root row through checkGuiData(1), then calls start().
 * setDataToGui loads a stored object through setValues and getPercStruct. getDataFromGui writes it
 * back through getValues, getPercNodes and getPercNode, which build "define percnode" text.
 * Structure-editing code calls insertNode, deleteNode, removePercNode and updatePercNodeName to
 * keep the three lists, m_clazznode, the semantic-rule table and the m_updnames rename log in step
 * with the structure table.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckedList;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriSubTabbedPane;
import com.dordenia.pips.tool.gui.OriTabbedPane;
import com.dordenia.pips.tool.gui.OriTextArea;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JPanel;

public class PipsTemplateConfigDlg extends OriConfDlg {
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();

    String m_strTitle = "";

    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();

    OriPanel m_baseinfo = new OriPanel("基本信息");

    OriTextField m_txtName = new OriTextField();
    OriTextField m_txtVer = new OriTextField();
    OriTextArea m_txtCmd = new OriTextArea();
    OriTextArea m_txtDesc = new OriTextArea();

    OriPanel m_controlinfo = new OriPanel("控制信息");
    OriCheckedList m_listSelect = new OriCheckedList();
    OriCheckedList m_listConnect = new OriCheckedList();
    OriCheckedList m_listAccess = new OriCheckedList();
    OriTabbedPane m_parampnl = new OriSubTabbedPane();
    PercStructParamPanel m_structpnl = new PercStructParamPanel(this);
    SemanticRulePanel m_semanticpnl = new SemanticRulePanel();
    RelationRulePanel m_relationpnl = new RelationRulePanel();
    ISTemplatePanel m_istemplatepnl = new ISTemplatePanel();

    OriLabel m_labName = new OriLabel();
    OriLabel m_labVer = new OriLabel();
    OriLabel m_labCmd = new OriLabel();
    OriLabel m_labDesc = new OriLabel();

    OriLabel m_labSelect = new OriLabel();
    OriLabel m_labConnect = new OriLabel();
    OriLabel m_labAccess = new OriLabel();

    OriScrollPane m_descPane = new OriScrollPane();
    OriScrollPane m_cmdPane = new OriScrollPane();
    OriScrollPane m_selectPane = new OriScrollPane();
    OriScrollPane m_connectPane = new OriScrollPane();
    OriScrollPane m_accessPane = new OriScrollPane();

    /**
     * Root row of the structure table. checkGuiData(1) fills it with priority 0 and type
     * "perctemplate" and passes it to m_structpnl as the table's only row.
     */
    JSONObject m_rootnode = new JSONObject();
    /**
     * Names of the form "<node>-<config>", rebuilt from the nodeconfig entries of the priority-11
     * node passed to insertNode and emptied by deleteNode and clearCaches. getClazzNodeNames hands
     * out this same array, not a copy.
     */
    JSONArray m_clazznode = new JSONArray();

    String m_strMainNodeName = "";//主感知一级顶点名称
    String filename = "";// 文件名称
    /**
     * Rename log, one "old:new" string per call to updatePercNodeName (each child node adds its
     * own entry too). getDataFromGui saves it under "updname" joined by new lines, and
     * setDataToGui appends stored entries back to it.
     */
    ArrayList m_updnames = new ArrayList();

    /**
     * The steps must run in this order, because checkGuiData(1) fills components that jbInit has
     * already laid out. Any exception is only logged, so the dialog can still appear half-built.
     */
    public PipsTemplateConfigDlg(String strTitle) {
        try {
            m_strTitle = strTitle;
            jbInit();
            checkGuiData(1);
            start();
        }
        catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Builds the component tree only and loads no data. Every container uses its own GridBagLayout
     * instance, so the layouts must not be shared between panels.
     */
    void jbInit() throws Exception {
        this.panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_baseinfo.setLayout(gridBagLayout3);
        m_controlinfo.setLayout(gridBagLayout4);
        
        m_labName.setText("模板名称");
        m_labVer.setText("模板版本");
        m_labCmd.setText("缺省命令");
        m_labDesc.setText("模板描述");
        
        m_labSelect.setText("主感知一级顶点缺省选择");
        m_labConnect.setText("主感知一级顶点缺省连接");
        m_labAccess.setText("主感知一级顶点缺省访问");
        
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
        m_txtName.setMinimumSize(new Dimension(124, 24));
        m_txtName.setPreferredSize(new Dimension(124, 24));
        m_txtVer.setPreferredSize(new Dimension(124, 24));
        m_txtVer.setMinimumSize(new Dimension(124, 24));
        m_descPane.getViewport().add(m_txtDesc);
        m_cmdPane.getViewport().add(m_txtCmd);
        m_selectPane.getViewport().add(m_listSelect);
        m_connectPane.getViewport().add(m_listConnect);
        m_accessPane.getViewport().add(m_listAccess);
        
        m_parampnl.add("感知结构模板", m_structpnl);
        m_parampnl.add("信息片段模板", m_istemplatepnl);
        m_parampnl.add("语义规则", m_semanticpnl);
        m_parampnl.add("关联规则", m_relationpnl);
        // The same font object is set on the tab pane and on each of the four tab panels, so the
        // tab titles and the panel contents look the same.
        Font font1 = new Font("微软雅黑", 0, 15);
        m_parampnl.setFont(font1);
        m_structpnl.setFont(font1);
        m_istemplatepnl.setFont(font1);
        m_semanticpnl.setFont(font1);
        m_relationpnl.setFont(font1);

        m_pnlInfo.setPreferredSize(new Dimension(380, 360));
        m_pnlInfo.setMinimumSize(new Dimension(380, 360));
        m_pnlInfo.setOpaque(true);

        // Sizes the dialog from the screen. On a 1920x1080 screen, panel1 gets 1820x980 and the
        // dialog gets 1820x990, the extra 10 pixels leaving room for the dialog's own border. d is
        // changed in place, so the dialog's height must be raised only after panel1 has taken its
        // size.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        d.height -= 100;
        d.width -= 100;
        this.panel1.setMinimumSize(d);
        this.panel1.setPreferredSize(d);
        d.height += 10;
        this.setMinimumSize(d);
        this.setPreferredSize(d);
        
        this.add(panel1, BorderLayout.CENTER);
        // Grid of the basic-information block: row 0 holds name and version side by side in
        // columns 0 to 3, and rows 1 and 2 hold the command and description areas, each spanning
        // columns 1 to 3. Only the text components get weight, so the labels stay at their natural
        // width.
        m_baseinfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_baseinfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_baseinfo.add(m_labVer, new GridBagConstraints(2, 0, 1, 1, 0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_baseinfo.add(m_txtVer, new GridBagConstraints(3, 0, 1, 1, 1.0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_baseinfo.add(m_labCmd, new GridBagConstraints(0, 1, 1, 1, 0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_baseinfo.add(m_cmdPane, new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_baseinfo.add(m_labDesc, new GridBagConstraints(0, 2, 1, 1, 0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_baseinfo.add(m_descPane, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 5, 5, 5), 0, 0));

        // The three lists sit in columns 0 to 2, each with its label in row 0 and its scroll pane
        // in row 1 with equal weight, so they share the width evenly.
        m_controlinfo.add(m_labSelect, new GridBagConstraints(0, 0, 1, 1, 0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_controlinfo.add(m_selectPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_controlinfo.add(m_labConnect, new GridBagConstraints(1, 0, 1, 1, 0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_controlinfo.add(m_connectPane, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_controlinfo.add(m_labAccess, new GridBagConstraints(2, 0, 1, 1, 0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_controlinfo.add(m_accessPane, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 5, 5, 5), 0, 0));

        // The basic-information block, the rule tabs and the control block are stacked in rows 0
        // to 2 with equal weights, so extra height is split among them.
        m_pnlInfo.add(m_baseinfo, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_parampnl, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_controlinfo, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 5, 5, 5), 0, 0));
        // The info panel spans two rows of column 0, and the OK and Cancel buttons sit in column
        // 1, rows 0 and 1, with no weight, so all the resizing goes to the info panel.
        panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 10, 0, 10), 0, 0));
    }

    /**
     * iType picks the action. 1 is the one-time setup run by the constructor, 2 does nothing, and
     * 3 validates by returning the message from m_txtName.isEmpty() when there is one. Every other
     * path returns null. A JSONException during setup is only logged and the call falls through to
     * return null.
     */
    @Override
	public String checkGuiData(int iType) {
        if (iType == 1) {
            try {
                // Both fields get a document capped at 512 with OriNameDocument. This replaces any
                // text already typed, so it belongs only in the initial setup.
                m_txtName.setDocument(new OriNameDocument(512));
                m_txtVer.setDocument(new OriNameDocument(512));
                m_txtName.setLabel(true, m_labName);
                // Writes into the m_rootnode field rather than a copy, so this row is the same
                // object as the field.
                JSONObject node = m_rootnode;//对象形式的根节点配置信息
                node.put("modelname", "感知结构总根");
                node.put("name", "root");
                node.put("priority", 0);
                node.put("desc", "感知结构业务");
                node.put("val", "");
                node.put("type", "perctemplate");
                JSONArray params = new JSONArray();
				params.put(node);
                // The structure table starts with just the root row, selected so the structure
                // panel opens on it.
                m_structpnl.setDataToTable(params);
                m_structpnl.setSelectedRow(0);
                return null;
            } catch (JSONException ex) {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
        if (iType == 2) {
            return null;
        }
        if (iType == 3) {
            String t = m_txtName.isEmpty();
            if (t != null)return t;
        }
        return null;
    }

    /**
     * Returns every row of the information-fragment template table, as given by its table model.
     */
    public JSONArray getISTemplates(){
        return m_istemplatepnl.getTableModel().getAllValues();
    }
    
    /**
     * Empties the three vertex lists and the m_clazznode names, but leaves m_strMainNodeName and
     * all four tables as they are.
     */
    public void clearCaches() {
        m_listSelect.removeAllElements();
        m_listConnect.removeAllElements();
        m_listAccess.removeAllElements();
        m_clazznode.getList().clear();
    }
    
    /**
     * Updates other views when a structure node is added or reloaded, switching on its priority. 1
     * (main perception) rebuilds the three vertex lists and sets m_strMainNodeName. 11 rebuilds
     * m_clazznode. 21 adds any missing semantic-rule rows. Any other priority changes nothing.
     */
    public void insertNode(JSONObject node) {
        int priority = node.optInt("priority");
        if (priority == 1) {//主感知
            JSONArray nodes = node.optJSONArray("nodeconfig");
            // Checked positions are saved before the lists are cleared and reapplied afterwards.
            // Because they are restored by index and not by name, a check stays on whichever item
            // now sits at that position.
            int[] selectidxs = m_listSelect.getCheckedIndices();
            int[] connectidxs = m_listConnect.getCheckedIndices();
            int[] accessidxs = m_listAccess.getCheckedIndices();
            
            m_listSelect.removeAllElements();
            m_listConnect.removeAllElements();
            m_listAccess.removeAllElements();
            m_strMainNodeName = node.optString("name");//主感知名称
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                try {
                    JSONObject obj = nodes.optJSONObject(i);
                    if (obj == null)continue;
                    // Each list gets its own copy, made by reparsing obj.toString(), so changing
                    // an item in one list does not change the others. All three lists receive the
                    // same items in the same order, which updatePercNodeName relies on when it
                    // uses one index for all three. A row that fails to parse is skipped with
                    // nothing logged.
                    m_listSelect.addItem(new JSONObject(obj.toString()), "name");
                    m_listConnect.addItem(new JSONObject(obj.toString()), "name");
                    m_listAccess.addItem(new JSONObject(obj.toString()), "name");
                }
                catch (JSONException ex) {
                }
            }
            if (selectidxs != null){
                m_listSelect.setCheckedIndices(selectidxs);
            }
            if (connectidxs != null){
                m_listConnect.setCheckedIndices(connectidxs);
            }
            if (accessidxs != null){
                m_listAccess.setCheckedIndices(accessidxs);
            }
        }
        else if (priority == 11) {
            // m_clazznode is cleared first, so it only ever holds the names of the latest
            // priority-11 node.
            JSONArray nodes = node.optJSONArray("nodeconfig");
            String name = node.optString("name");
            m_clazznode.getList().clear();
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                try {
                    JSONObject obj = nodes.optJSONObject(i);
                    if (obj == null)continue;
                    String confname = obj.optString("name");
                    // Example: a node "A" with configs "x" and "y" leaves m_clazznode as
                    // [{"name":"A-x"},{"name":"A-y"}].
                    JSONObject val = new JSONObject();
                    val.put("name", name + "-" + confname);
                    m_clazznode.put(val);
                }
                catch (JSONException ex) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                }
            }
        }
        else if (priority == 21) {
            JSONArray nodes = node.optJSONArray("nodeconfig");
            String name = node.optString("name");
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                try {
                    JSONObject obj = nodes.optJSONObject(i);
                    if (obj == null)continue;
                    String confname = obj.optString("name");
                    // A row is added only when no semantic rule of that name exists yet, so
                    // inserting the same node twice, or inserting after loaded rules, adds no
                    // duplicates. New rows start with an empty "val".
                    int idx = m_semanticpnl.getIndex("name", name + "-" + confname);
                    if (idx == -1) {
                        JSONObject val = new JSONObject();
                        val.put("name", name + "-" + confname);
                        val.put("val", "");
                        m_semanticpnl.addTableRow(val);
                    }
                }
                catch (JSONException ex) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                }
            }
        }
    }

    /**
     * Undoes insertNode's effects by priority. 1 clears the main vertex name and the three lists,
     * 11 clears m_clazznode, and 22 removes one semantic-rule row.
     */
    public void deleteNode(JSONObject node) {
        int priority = node.optInt("priority");
        if (priority == 1) {
            m_strMainNodeName = "";
            m_listSelect.removeAllElements();
            m_listConnect.removeAllElements();
            m_listAccess.removeAllElements();
        }
        else if (priority == 11) {
            m_clazznode.getList().clear();
        }
        else if (priority == 22) {
            // A priority-22 node removes the semantic-rule row whose name equals the node's own
            // name. When no row matches, getIndex gives a negative index and nothing is removed.
            String name = node.optString("name");
            int idx = m_semanticpnl.getIndex("name", name);
            if (idx >= 0)m_semanticpnl.removeTableRow(idx);
        }
    }

    /**
     * Returns the live m_clazznode array, so a caller sees later rebuilds and any change the
     * caller makes reaches this dialog.
     */
    public JSONArray getClazzNodeNames(){
        return m_clazznode;
    }

    /**
     * Called by the base dialog to set its display mode and to show the title given to the
     * constructor.
     */
    @Override
	public void setCustomData() {
        setDisplayMode(2);
        setTitle(m_strTitle);
    }

    /**
     * Builds the saved form of the template. "vals" holds the structure, rule and fragment rows as
     * produced by getValues, and is left out when there are none. "select", "connect" and "access"
     * each hold the encoded check states of one list, or an empty string when that list has no
     * items. A JSONException stops the build and is logged, and the object built so far is
     * returned.
     */
    @Override
	public JSONObject getDataFromGui() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("filename",filename);
            objData.put("name", m_txtName.getText().toString());
            objData.put("ver", m_txtVer.getText().toString());
            objData.put("desc", m_txtDesc.getText().toString());
            objData.put("cmd", m_txtCmd.getText().toString());
            // "updname" is written only when at least one rename was recorded, for example
            // "A:B\nA-x:B-x".
            if (!m_updnames.isEmpty())objData.put("updname", Utils.changeListToString(m_updnames, "", "\n"));
            
            JSONArray vals = new JSONArray();
            getValues(vals);
            if (vals.length() > 0)objData.put("vals", vals);
            
            // Each list becomes an object with the main vertex name, a type and one boolean per
            // item, for example {"name":"M","type":"select","a":true,"b":false}.
            // PercStructParamUtils.getPercStatucParam then turns it into the stored value. Item i
            // is read with getCheck(i), so the values array and the check states must be in the
            // same order.
            JSONArray selectdatas = m_listSelect.getAllValues();
            JSONObject select, connect, access;
            if (selectdatas != null && selectdatas.length() > 0){
                select = new JSONObject();
                select.put("name", m_strMainNodeName);
                select.put("type", "select");
                for (int i = 0; i < selectdatas.length(); i++){
                    JSONObject obj = selectdatas.getJSONObject(i);
                    String name = obj.optString("name");
                    boolean val = m_listSelect.getCheck(i);
                    select.put(name, val);
                }
                objData.put("select", PercStructParamUtils.getPercStatucParam(select));
            }
            else objData.put("select", "");
            
            JSONArray connectdatas = m_listConnect.getAllValues();
            if (connectdatas != null && connectdatas.length() > 0){
                connect = new JSONObject();
                connect.put("name", m_strMainNodeName);
                connect.put("type", "connect");
                for (int i = 0; i < connectdatas.length(); i++){
                    JSONObject obj = connectdatas.getJSONObject(i);
                    String name = obj.optString("name");
                    boolean val = m_listConnect.getCheck(i);
                    connect.put(name, val);
                }
                objData.put("connect", PercStructParamUtils.getPercStatucParam(connect));
            }
            else objData.put("connect", "");
            
            JSONArray accessdatas = m_listAccess.getAllValues();
            if (accessdatas != null && accessdatas.length() > 0){
                access = new JSONObject();
                access.put("name", m_strMainNodeName);
                access.put("type", "access");
                for (int i = 0; i < accessdatas.length(); i++){
                    JSONObject obj = accessdatas.getJSONObject(i);
                    String name = obj.optString("name");
                    boolean val = m_listAccess.getCheck(i);
                    access.put(name, val);
                }
                objData.put("access", PercStructParamUtils.getPercStatucParam(access));
            }
            else objData.put("access", "");
        }
        catch (JSONException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    /**
     * A null argument leaves the dialog untouched. The plain fields are set directly, and the
     * tables and lists are filled last by setValues.
     */
    @Override
	public void setDataToGui(JSONObject _obj) {
        if (_obj == null)return;
        filename = _obj.optString("filename");
        String val = _obj.optString("name");
        m_txtName.setText(val);
        val = _obj.optString("ver");
        m_txtVer.setText(val);
        val = _obj.optString("cmd");
        m_txtCmd.setText(val);
        val = _obj.optString("desc");
        m_txtDesc.setText(val);
        val = _obj.optString("updname");
        if (val.length() > 0){
            // Stored rename entries are separated by new lines (or ";"). They are trimmed, blanks
            // are dropped, and the rest are appended to m_updnames without clearing it first.
            String[] vals = val.split("[;\n]");
            for (String v : vals){
                if (v.trim().length() > 0)m_updnames.add(v.trim());
            }
        }
        // setValues runs after the text fields, and together they replace table contents. Note
        // that m_updnames keeps whatever it held before this call.
        setValues(_obj);
    }

    /**
     * Renders one structure row as template text. Example: a row named "A" with nodeconfig
     * [{"name":"x","k":"v","e":""}] and concept [{"main":"M","sub":"a"},{"main":"M","sub":"b"}]
     * gives "define percnode A \nnodeconfig(x(k:v))\nconcept(M(a))"; the second concept entry is
     * handled as described below. Empty config values such as "e" are skipped.
     */
    private String getPercNode(JSONObject node) {
        String name = node.optString("name");
        StringBuilder val = new StringBuilder();
        val.append("define percnode ").append(name).append(" ");
        JSONArray confs = node.optJSONArray("nodeconfig");
        StringBuilder nodeconfig = new StringBuilder();
        for (int i = 0; confs != null && i < confs.length(); i++) {
            JSONObject conf = confs.optJSONObject(i);
            if (conf == null)continue;
            String confname = conf.optString("name");
            // The "name" key is removed from the config object it is given, so the name is written
            // only once, before the parenthesis, and is not repeated as a key:value pair.
            conf.remove("name");
            nodeconfig.append(confname).append("(");
            for (Map.Entry<String, Object> map : conf.getMap().entrySet()) {
                String name1 = map.getKey();
                String val1 = map.getValue().toString();
                if (val1.length() > 0) {
                    nodeconfig.append(name1).append(":").append(val1).append(" ");
                }
            }
            // Drops the space left after the last key:value pair. With no pairs the last character
            // is "(" and nothing is removed.
            if (nodeconfig.charAt(nodeconfig.length() - 1) == ' ')nodeconfig.deleteCharAt(nodeconfig.length() - 1);
            nodeconfig.append(")");
            // A comma goes between config groups but not after the last one.
            if (i < confs.length() - 1)nodeconfig.append(",");
        }
        if (nodeconfig.length() > 0)val.append("\nnodeconfig(").append(nodeconfig).append(")");
        JSONArray concepts = node.optJSONArray("concept");
        StringBuilder concept = new StringBuilder();
        for (int i = 0; concepts != null && i < concepts.length(); i++) {
            JSONObject conf = concepts.optJSONObject(i);
            if (conf == null)continue;
            String main = conf.optString("main");
            if (main.length() == 0)continue;
            String sub = conf.optString("sub");
            concept.append(main).append("(").append(sub);
            // Gathers every concept entry with the same main into one group. Entries after the
            // first lose their "main" key, so the empty-main check skips them later, and each main
            // is written once. With the example above, the output is "M(a,b)". The loop starts at
            // 1 because index 0 is taken to be the entry already written.
            JSONArray otherlist = concepts.getJSONArrayByKey("main", main);
            for (int j = 1; j < otherlist.length(); j++) {
                JSONObject other = otherlist.optJSONObject(j);
                if (other == null)break;
	            sub = other.optString("sub");
	            other.remove("main");
	            concept.append(",").append(sub);
            }
            concept.append("),");
        }
        if (concept.length() > 0) {
            // Removes the comma left after the last concept group before the group list is
            // wrapped.
            concept.deleteCharAt(concept.length() - 1);
            val.append("\nconcept(").append(concept).append(")");
        }
        // A flag is appended only when its key is present; notnull must also be true.
        if (node.has("notnull") && node.optBoolean("notnull")) {
            val.append(" notnull");
        }
        if (node.has("istemplate")) {
            val.append(" istemplate(").append(node.optString("istemplate")).append(")");
        }
        if (node.has("label")) {
            val.append(" label(").append(node.optString("label")).append(")");
        }
        return val.toString();
    }

    /**
     * Merges the rows that share one modelname into a single saved record. Its name, desc, type
     * and priority come from the first row, and "val" holds each row's getPercNode text joined by
     * ";\n".
     */
    private JSONObject getPercNodes(ArrayList lists) throws JSONException {
    	JSONObject node = new JSONObject();
        // lists must not be empty. getValues always adds the current row first, so it never is.
        JSONObject first = (JSONObject) lists.get(0);
        String modelname = first.optString("modelname");
        String desc = first.optString("desc");
        String type = first.optString("type");
        int priority = first.optInt("priority");
        node.put("name", modelname);
        node.put("desc", desc);
        node.put("type", type);
        node.put("priority", priority);
        StringBuilder val = new StringBuilder();
        val.append(getPercNode(first));
        for (int i = 1; i < lists.size(); i++) {
            val.append(";\n");
            val.append(getPercNode((JSONObject) lists.get(i)));
        }
        node.put("val", val);
        return node;
    }

    /**
     * Appends, in this order, the structure records, then semantic, relation and fragment rows,
     * each fragment tagged with its "type" so setValues can sort them on load.
     */
    private void getValues(JSONArray vals)throws JSONException {
        JSONArray percnodes = m_structpnl.getTableModel().getAllValues();
        for (int i = 0; percnodes != null && i < percnodes.length(); i++) {
            JSONObject node = percnodes.getJSONObject(i);
            String modelname = node.optString("modelname");
            // Rows with an empty modelname are skipped. This includes rows whose modelname was
            // removed below because an earlier row of the same group already emitted them.
            if (modelname.length() == 0)continue;

            // The modelname is removed before the group lookup, so getJSONArrayByKey finds only
            // the other rows of the same model and not this one.
            node.remove("modelname");
            ArrayList modellist = new ArrayList();
            int priority = node.getInt("priority");
            String istemplate = node.optString("istemplate");
            node.remove("istemplate");
            // Maps load-time priorities back to their saved form: 12 and 22 become 4, 21 and 11
            // become 1. Only priority 3 keeps its "istemplate" value, and every other priority
            // drops it.
            if (priority == 12 || priority == 22) {
                priority = 4;
            }
            else if (priority == 21)priority = priority - 20;
            else if (priority == 11)priority = priority - 10;
            else if (priority == 3)node.put("istemplate", istemplate);
            node.put("priority", priority);
            modellist.add(node);
            // The other rows of the group lose modelname and istemplate, and get istemplate back
            // only when the group's mapped priority is 3. Their own priority is not remapped.
            JSONArray otherlist = percnodes.getJSONArrayByKey("modelname", modelname);
            for (int j = 0; j < otherlist.length(); j++) {
                JSONObject other = otherlist.getJSONObject(j);
	            istemplate = other.optString("istemplate");
	            other.remove("modelname");
	            other.remove("istemplate");
                if (priority == 3)other.put("istemplate", istemplate);
	            modellist.add(other);
            }
            // The modelname is put back on the first row after the lookup, so the group lookups of
            // later rows cannot match this already-processed row.
            node.put("modelname", modelname);
            node.put("type", "perctemplate");
            vals.put(getPercNodes(modellist));
        }

        // Rows of the three other tables are saved as they are, apart from the added "type" tag.
        JSONArray semacticdatas = m_semanticpnl.getTableModel().getAllValues();
        for (int i = 0; semacticdatas != null && i < semacticdatas.length(); i++) {
            JSONObject node = semacticdatas.getJSONObject(i);
            node.put("type", "semanticrule");
            vals.put(node);
        }

        JSONArray relationdatas = m_relationpnl.getTableModel().getAllValues();
        for (int i = 0; relationdatas != null && i < relationdatas.length(); i++) {
            JSONObject node = relationdatas.getJSONObject(i);
            node.put("type", "relationrule");
            vals.put(node);
        }
        
        JSONArray istemplatdatas = m_istemplatepnl.getTableModel().getAllValues();
        for (int i = 0; istemplatdatas != null && i < istemplatdatas.length(); i++) {
            JSONObject node = istemplatdatas.getJSONObject(i);
            node.put("type", "istemplate");
            vals.put(node);
        }
    }

    /**
     * Reverses getDataFromGui. Records in "vals" are sorted by "type"; perctemplate records are
     * expanded into one row per node, and the select, connect and access strings are decoded back
     * into checks. A record with a bad type entry is logged and skipped, while a failure outside
     * that loop stops the rest of the load.
     */
    private void setValues(JSONObject _obj) {
        try {
            JSONArray tplvals = _obj.optJSONArray("vals");
        	if (tplvals == null)return;
            JSONArray perctemplate = new JSONArray();
            JSONArray relationrule = new JSONArray();
            JSONArray semanticrule = new JSONArray();
            JSONArray istemplate = new JSONArray();
            JSONArray rootnodes = new JSONArray();//定义一级顶点集合
            for (int i = 0; i < tplvals.length(); i++){
                try {
                    JSONObject obj = tplvals.getJSONObject(i);
                    String type1 = obj.optString("type");
                    if (type1.length() == 0)continue;
                    // Records are handled in stored order. Priority-1 rows look up their parent
                    // among root vertices collected from earlier priority-0 records, so the root
                    // record must come first.
                    if (type1.equalsIgnoreCase("perctemplate"))getPercStruct(perctemplate, rootnodes, obj);
                    else if (type1.equalsIgnoreCase("semanticrule"))semanticrule.put(obj);
                    else if (type1.equalsIgnoreCase("relationrule"))relationrule.put(obj);
                    else if (type1.equalsIgnoreCase("istemplate"))istemplate.put(obj);
                }
                catch (JSONException ex) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                }
            }
            // All tables are filled before insertNode runs, so its priority-21 step finds the
            // loaded semantic rules and only adds the missing ones.
            m_semanticpnl.setDataToTable(semanticrule);
            m_relationpnl.setDataToTable(relationrule);
            m_istemplatepnl.setDataToTable(istemplate);
            m_structpnl.setDataToTable(perctemplate);
            // Replays every structure row through insertNode to rebuild the three vertex lists and
            // m_clazznode from the loaded data. The checks are restored only after this.
            for (int i = 0; i < perctemplate.length(); i++) {//界面展示感知节点模板信息
                insertNode(perctemplate.getJSONObject(i));
            }
            
            String nodeselect = _obj.optString("select");
            String nodeconnect = _obj.optString("connect");
            String nodeaccess = _obj.optString("access");
            // After the "name" and "type" keys are dropped, every remaining key is an item name.
            // Only the value "true" (any case) sets a check; the lists were just rebuilt, so every
            // other item stays unchecked.
            JSONObject node = PercStructParamUtils.analyzNodes(nodeconnect);
            node.remove("name");
            node.remove("type");
            for (Map.Entry<String, Object> map : node.getMap().entrySet()){
                String name = map.getKey();
                String val1 = map.getValue().toString();
                if (val1.equalsIgnoreCase("true"))m_listConnect.setCheck("name", name, true);
            }
            
            node = PercStructParamUtils.analyzNodes(nodeselect);
            node.remove("name");
            node.remove("type");
            for (Map.Entry<String, Object> map : node.getMap().entrySet()){
                String name = map.getKey();
                String val1 = map.getValue().toString();
                if (val1.equalsIgnoreCase("true"))m_listSelect.setCheck("name", name, true);
            }
            
            node = PercStructParamUtils.analyzNodes(nodeaccess);
            node.remove("name");
            node.remove("type");
            for (Map.Entry<String, Object> map : node.getMap().entrySet()){
                String name = map.getKey();
                String val1 = map.getValue().toString();
                if (val1.equalsIgnoreCase("true"))m_listAccess.setCheck("name", name, true);
            }
        }
        catch (JSONException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Expands one saved perctemplate record into structure rows.
     * PercStructParamUtils.analyzePercTemplate parses its "val" text, and every node gets the
     * record's name as modelname plus its desc and type. Each node's priority then depends on the
     * record's priority and on rows found earlier. A JSONException stops the expansion of this
     * record and is logged.
     */
    private void getPercStruct(JSONArray perctemplate, JSONArray rootnodes, JSONObject obj) {
        try {
            int priority = obj.optInt("priority");
            String val = obj.optString("val");
            String modelname = obj.optString("name");
            String desc = obj.optString("desc");
            String type = obj.optString("type");
            JSONArray nodes = PercStructParamUtils.analyzePercTemplate(val);
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                int nodepriority = priority;
                node.put("modelname", modelname);
                node.put("desc", desc);
                String name = node.optString("name");
                node.put("type", type);
                // A root record's nodeconfig entries are collected as the first-level vertices
                // that later priority-1 records look up by name.
                if (priority == 0) {//根节点
                    JSONArray confs = node.optJSONArray("nodeconfig");
                    for (int j = 0; confs != null && j < confs.length(); j++) {//一级顶点
                        rootnodes.put(confs.getJSONObject(j));
                    }
                }
                else if (priority == 1) {//主感知
                    JSONObject father = rootnodes.getJSONObjectByKey("name", name);
                    if (father != null) {
                        String property = father.optString("property");
                        String covertype = father.optString("covertype");
                        // Starts from priority 1. A matching root vertex adds 10 when its property
                        // equals "辅" and another 10 when its covertype equals "部分", so the result
                        // is 1, 11 or 21.
                        if (property.equals("辅"))nodepriority += 10;//辅
	                    if (covertype.equals("部分"))nodepriority += 10;//部分提取
                    }
                }
                else if (priority == 4) {
                    // A priority-4 node "A-x" takes the priority of the already-loaded row "A"
                    // plus one, for example 11 gives 12 and 21 gives 22, matching the values
                    // getValues maps back to 4. The parent's record must come earlier in "vals".
                    JSONObject father = perctemplate.getJSONObjectByKey("name", name.substring(0, name.indexOf("-")));
                    if (father != null) {
                        nodepriority = father.optInt("priority") + 1;
                    }
                }
                node.put("priority", nodepriority);
                perctemplate.put(node);
            }
        }
        catch (JSONException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }
  
    /**
     * The base dialog's OK handling runs first. If it reports failure, focus goes back to the name
     * field.
     */
    void m_btnOK_actionPerformed(ActionEvent e) {
        actionPerformed_Ok(e);
        if (!isOpertionOk())m_txtName.grabFocus();
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }

    /**
     * Removes the named row and, first, its whole subtree: each config "x" of node "A" names a
     * child row "A-x", which is removed recursively. A name not in the table is ignored.
     */
    public void removePercNode(String nodename){
        int idx = m_structpnl.getIndex("name", nodename);
        if (idx == -1)return;
        JSONObject obj = m_structpnl.getTableModel().getRowValue(idx);
        String name = obj.optString("name");
        JSONArray confs = obj.optJSONArray("nodeconfig");
        for (int i = 0; confs != null && i < confs.length(); i++) {
            String confname = confs.optJSONObject(i).optString("name");
            removePercNode(name + "-" + confname);
        }
        
        // The index is looked up again because removing the children may have shifted this row's
        // position.
        idx = m_structpnl.getIndex("name", nodename);
        m_structpnl.removeTableRow(idx);
    }
    
    /**
     * Renames a structure node and follows the change everywhere: in percclazz references, in
     * concept subs, in the main vertex name, in the three vertex lists and in every descendant
     * row, by recursion. JSONExceptions are logged and stop the rename partway.
     */
    public void updatePercNodeName(String oldname, String newname) {
        try {
			// Renaming a node to its own name does nothing and is not logged.
			if (oldname.equals(newname))return;
			
			m_updnames.add(oldname+":"+newname);
            OriLog.getLogger(getClass()).debug("=============> update node name > "+oldname+":"+newname);
			
			String[] oldnames = oldname.split("-");
			String[] newnames = newname.split("-");
			JSONArray allnodes = m_structpnl.getTableModel().getAllValues();
			// Every row whose nodeconfig entries have a percclazz equal to the old name is
			// rewritten, even when the old name has no row of its own.
			for (int i = 0; i < allnodes.length(); i++){//支配关系修改
				JSONObject node = allnodes.optJSONObject(i);
				JSONArray nodeconfigs = node.optJSONArray("nodeconfig");
				boolean isupd = false;
				for (int j = 0; nodeconfigs != null && j < nodeconfigs.length(); j++){
					JSONObject obj = nodeconfigs.optJSONObject(j);
					String percclazz = obj.optString("percclazz");
					if (percclazz.equals(oldname)){
						obj.put("percclazz", newname);
						isupd = true;
					}
				}
				if (isupd)
					m_structpnl.getTableModel().updateRow(i, node);
			}
			// With no row named oldname, only the percclazz references above change.
			int idx = m_structpnl.getIndex("name", oldname);
			if (idx == -1)return;//当前没有相同的名称
			JSONObject node = m_structpnl.getTableModel().getRowValue(idx);
			if (node == null)return;
			node.put("name", newname);
			// When the second dash-separated part changes, concept subs that start with it follow.
			// Example: "A-b" renamed to "A-c" turns the sub "b-x" into "c-x".
			if (oldnames.length > 1 && !oldnames[1].equals(newnames[1])){
				JSONArray concept = node.optJSONArray("concept");
				for (int j = 0; concept != null && j < concept.length(); j++){
					JSONObject cept = concept.optJSONObject(j);
					String sub = cept.optString("sub");
					if (sub.startsWith(oldnames[1]+"-"))cept.put("sub", sub.replace(oldnames[1], newnames[1]));
				}
			}
			m_structpnl.getTableModel().updateRow(idx, node);
			// The main vertex name is updated before the list check below, so a child of a renamed
			// main node still matches it.
			if (m_strMainNodeName.equals(oldname))m_strMainNodeName = newname;
		    if (newname.indexOf("-") > 0) {
			    String name = newname.substring(0, newname.indexOf("-"));
			    String subname = newname.substring(newname.indexOf("-") + 1);
                String suboldname = oldname.substring(oldname.indexOf("-") + 1);
			    // Only direct children of the main node ("M-sub", with no further dash) appear in
			    // the vertex lists. The item is found in m_listSelect, and the same index is used
			    // in the other two lists because insertNode fills all three in the same order.
			    if (name.equals(m_strMainNodeName) && subname.indexOf("-") == -1){
			    	int idx1 = m_listSelect.getIndex("name", suboldname);
			    	if (idx1 >= 0) {
				    	JSONObject obj = m_listSelect.getListModel().getItem(idx1);
				    	obj.put("name", subname);
					    // The check state is read before updateItem and set again after it, so
					    // renaming an item keeps its check.
					    boolean isselect = m_listSelect.getCheck(idx1);
					    m_listSelect.updateItem(obj, "name", idx1);
					    m_listSelect.setCheck(idx1, isselect);
					    
					    obj = m_listConnect.getListModel().getItem(idx1);
					    obj.put("name", subname);
					    isselect = m_listConnect.getCheck(idx1);
					    m_listConnect.updateItem(obj, "name", idx1);
					    m_listConnect.setCheck(idx1, isselect);
					    
					    obj = m_listAccess.getListModel().getItem(idx1);
					    obj.put("name", subname);
					    isselect = m_listAccess.getCheck(idx1);
					    m_listAccess.updateItem(obj, "name", idx1);
					    m_listAccess.setCheck(idx1, isselect);
				    }
			    }
		    }
			// Each config "x" makes a child "old-x" be renamed to "new-x", and so on through every
			// level. Each of those renames adds its own m_updnames entry.
			JSONArray confs = node.optJSONArray("nodeconfig");
			for (int i = 0; confs != null && i < confs.length(); i++) {
				JSONObject obj = confs.getJSONObject(i);
				String confname = obj.optString("name");
				updatePercNodeName(oldname + "-" + confname, newname + "-" + confname);
			}
		}
		catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
    }
}
