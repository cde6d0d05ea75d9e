/*
 * Builds a modal-style form for editing one field record, with a two-column grid of labeled inputs
 * and OK/Cancel buttons beside it. The constructor lays out the widgets, installs input documents
 * and fills the choice combos from a config file, then calls start(). setDataToGui copies a
 * JSONObject record into the widgets, and getDataFromGui builds a new record from them. The
 * parent-field combo holds the records read from the file plus a blank first entry. A saved name
 * is prefixed with the chosen parent's name and a slash, and setDataToGui strips everything up to
 * the last slash before showing it.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextArea;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriIntDocument;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * Pips字段配置对话框。
 */
public class PipsFieldConfigDlg extends OriConfDlg {
    /**
     * Root panel of the dialog, laid out with gridBagLayout1: the info panel sits in column 0 and
     * the two buttons are stacked in column 1.
     */
    JPanel          panel1        = new JPanel();
    /**
     * Holds the thirteen label/input pairs, one pair per grid row from 0 to 12, laid out with
     * gridBagLayout2.
     */
    OriPanel        m_pnlInfo     = new OriPanel("");  //数据信息

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    String          m_strTitle    = "";
    OriButton       m_btnOK       = new OriButton();
    OriButton       m_btnCancel   = new OriButton();

    OriTextField    m_txtName     = new OriTextField();
    OriTextField    m_txtDName    = new OriTextField();
    OriTextField    m_txtSName    = new OriTextField();
    OriComboBox     m_combType    = new OriComboBox();
    OriComboBox     m_combDType    = new OriComboBox();
    OriComboBox     m_combClazz    = new OriComboBox();
    OriComboBox     m_combLevel   = new OriComboBox();
    OriComboBox     m_combScope   = new OriComboBox();
    OriComboBox     m_combPField  = new OriComboBox();
    /**
     * checkGuiData(1) replaces this field's document with OriIntDocument(10) and sets its text to
     * "0". getDataFromGui reads the text back with Integer.parseInt.
     */
    OriNumberField  m_txtSize     = new OriNumberField(0, 10, 0.0, (double) Integer.MAX_VALUE, false);
    OriTextField    m_txtPattern  = new OriTextField();
    OriComboBox     m_combDomain  = new OriComboBox();
    OriTextArea     m_txtDesc     = new OriTextArea();

    OriLabel        m_labName     = new OriLabel();
    OriLabel        m_labDName    = new OriLabel();
    OriLabel        m_labSName    = new OriLabel();
    OriLabel        m_labDType    = new OriLabel();
    OriLabel        m_labType     = new OriLabel();
    OriLabel        m_labClazz    = new OriLabel();
    OriLabel        m_labLevel    = new OriLabel();
    OriLabel        m_labScope    = new OriLabel();
    OriLabel        m_labSize     = new OriLabel();
    OriLabel        m_labPField   = new OriLabel();
    OriLabel        m_labPattern   = new OriLabel();
    OriLabel        m_labDomain   = new OriLabel();
    OriLabel        m_labDesc     = new OriLabel();

    OriScrollPane   m_descPane    = new OriScrollPane();

    /**
     * The order matters: jbInit creates the layout, checkGuiData(1) configures the inputs and
     * loads the combos, and then start() runs. Any exception from these steps is logged and
     * swallowed, so the constructor still returns a dialog even if it was only partly set up.
     */
    public PipsFieldConfigDlg(String strTitle) {
        try {
            m_strTitle = strTitle;
            jbInit();

            checkGuiData(1);
            start();
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }
    /**
     * Sets the label texts and fixes each button at 70x24. It gives each input a 124x24 minimum
     * and preferred size, then places every label in column 0 with weightx 0 and every input in
     * column 1 with weightx 1 and horizontal fill, so only the inputs widen when the dialog grows.
     */
    void jbInit() throws Exception {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labName.setText("字段名称");
        m_labDName.setText("字段数据名");
        m_labSName.setText("显示名称");
        m_labDomain.setText("属性域");
        m_labType.setText("字段类型");
        m_labDType.setText("赋值类型");
        m_labClazz.setText("字段分类");
        m_labLevel.setText("字段级别");
        m_labScope.setText("字段范围");
        m_labPField.setText("上一级字段");
        m_labSize.setText("数据大小");
        m_labPattern.setText("数据约束");
        m_labDesc.setText("字段描述");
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
        m_txtDName.setPreferredSize(new Dimension(124, 24));
        m_txtDName.setMinimumSize(new Dimension(124, 24));
        m_txtSName.setPreferredSize(new Dimension(124, 24));
        m_txtSName.setMinimumSize(new Dimension(124, 24));
        m_combType.setPreferredSize(new Dimension(124, 24));
        m_combType.setMinimumSize(new Dimension(124, 24));
        m_combDType.setPreferredSize(new Dimension(124, 24));
        m_combDType.setMinimumSize(new Dimension(124, 24));
        m_combClazz.setPreferredSize(new Dimension(124, 24));
        m_combClazz.setMinimumSize(new Dimension(124, 24));
        m_combLevel.setPreferredSize(new Dimension(124, 24));
        m_combLevel.setMinimumSize(new Dimension(124, 24));
        m_combScope.setPreferredSize(new Dimension(124, 24));
        m_combScope.setMinimumSize(new Dimension(124, 24));
        m_combPField.setPreferredSize(new Dimension(124, 24));
        m_combPField.setMinimumSize(new Dimension(124, 24));
        m_txtSize.setPreferredSize(new Dimension(124, 24));
        m_txtSize.setMinimumSize(new Dimension(124, 24));
        m_txtPattern.setPreferredSize(new Dimension(124, 24));
        m_txtPattern.setMinimumSize(new Dimension(124, 24));

        // The description area goes into the scroll pane's viewport rather than straight onto the
        // panel, so long text scrolls inside the fixed grid cell.
        m_descPane.getViewport().add(m_txtDesc);

        m_pnlInfo.setPreferredSize(new Dimension(360, 360));
        m_pnlInfo.setMinimumSize(new Dimension(360, 360));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(580, 550));
        panel1.setPreferredSize(new Dimension(580, 550));
        setMinimumSize(new Dimension(580, 560));
        setPreferredSize(new Dimension(580, 560));
        // panel1 takes the center region of the dialog's content. The dialog's 580x560 size leaves
        // 10 pixels of height beyond panel1's 580x550.
        add(panel1, BorderLayout.CENTER);

        m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labDName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtDName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labSName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtSName, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labDomain, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combDomain, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labType, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combType, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labClazz, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combClazz, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labDType, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combDType, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labLevel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combLevel, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labScope, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combScope, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labPField, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combPField, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labSize, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtSize, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labPattern, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtPattern, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labDesc, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        // The description row is the only row with weighty 1.0 and BOTH fill, so it absorbs all
        // extra vertical space while the single-line rows above keep their height.
        m_pnlInfo.add(m_descPane, new GridBagConstraints(1, 12, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The info panel has gridheight 2, so it spans the rows of both OK (row 0) and Cancel (row
        // 1) and the buttons stay in a narrow column on the right.
        panel1.add(m_pnlInfo,   new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(m_btnOK,     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
    }
    /**
     * Dispatches on iType. Type 1 configures the inputs and loads the combos. Type 2 does nothing.
     * Type 3 checks the required inputs and returns a message. Every path that finds nothing to
     * report, including any other iType value, returns null.
     */
    public String checkGuiData(int iType) {
        if (iType == 1) {
            // Each text input gets a document class with a length argument: 512 for the three name
            // fields and 10 for the size.
            m_txtName.setDocument(new OriStrDocument(512));
            m_txtDName.setDocument(new OriNameDocument(512));
            m_txtSName.setDocument(new OriNameDocument(512));
            m_txtSize.setDocument(new OriIntDocument(10));
            m_txtName.setLabel(true, m_labName);
            m_txtDName.setLabel(true, m_labDName);
            m_txtSName.setLabel(true, m_labSName);
            // The size starts at "0" so that Integer.parseInt in getDataFromGui has a number to
            // read even if the user never touches this field.
            m_txtSize.setText("0");

            // These six combos accept typed values that are not in the file, and getDataFromGui
            // stores whatever getSelectedItem returns. The parent combo stays non-editable because
            // its items are whole records.
            m_combType.setEditable(true);
            m_combDType.setEditable(true);
            m_combLevel.setEditable(true);
            m_combDomain.setEditable(true);
            m_combClazz.setEditable(true);
            m_combScope.setEditable(true);

            // Runs last in type 1, after the documents are installed, so the combos are filled
            // before any setDataToGui call tries to select values in them.
            initPipsField();

            return null;
        } else if (iType == 2) {
            return null;
        } else if (iType == 3) {
            String t = null;
            // Checks run in a fixed order: name, data name, display name, level, size. The first
            // non-null string is returned and the later fields are not checked. Type, class,
            // scope, domain, pattern and description are never checked here.
            if ((t = m_txtName.isEmpty()) != null) return t;
            if ((t = m_txtDName.isEmpty()) != null) return t;
            if ((t = m_txtSName.isEmpty()) != null) return t;
            if ((t = m_combLevel.isEmpty()) != null) return t;
            if ((t = m_txtSize.isEmpty()) != null) return t;
        }
        return null;
    }

    /**
     * 初始化Pips字段数据。
     */
    private void initPipsField() {
        // A relative path, so it resolves against the process working directory rather than the
        // class path.
        String filename = "./config/pips/pipsfield.xml";
        try {
            String data = FileUtils.getDataFromFile(filename);
            // A null read returns quietly and leaves every combo empty. A parse failure is logged
            // before returning.
            if (data == null) return;
            JSONArray datas = Utils.getJSONArrayFromElements(data);
            if (datas == null) {
                OriLog.getLogger(getClass()).error("解析 " + filename + " 数据失败！");
                return;
            }

            // Each map is used only as a set of values already seen, so every non-empty value
            // appears once per combo, in the order it first shows up. Example: records whose clazz
            // values are "A", "B", "A", "" give the class combo the items "", "A", "B".
            HashMap domainmap = new HashMap();
            HashMap typemap = new HashMap();
            HashMap scopemap = new HashMap();
            HashMap clazzmap = new HashMap();
            HashMap levelmap = new HashMap();
            HashMap dtypemap = new HashMap();
            // Only the domain and class combos get a leading blank item, so the user can pick no
            // value for them. In the type, data type, level and scope combos, index 0 is the first
            // value from the file, and setSelectedIndex(0) below selects that value.
            m_combDomain.addItem("");
            m_combClazz.addItem("");
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject data1 = datas.optJSONObject(i);
                String clazz1 = data1.optString("clazz");
                if (clazz1.length() > 0 && !clazzmap.containsKey(clazz1)) {
                    m_combClazz.addItem(clazz1);
                    clazzmap.put(clazz1, "1");
                }
                String domain1 = data1.optString("domain");
                if (domain1.length() > 0 && !domainmap.containsKey(domain1)) {
                    m_combDomain.addItem(domain1);
                    domainmap.put(domain1, "1");
                }
                String type1 = data1.optString("type");
                if (type1.length() > 0 && !typemap.containsKey(type1)) {
                    m_combType.addItem(type1);
                    typemap.put(type1, "1");
                }
                String dtype1 = data1.optString("dtype");
                if (dtype1.length() > 0 && !dtypemap.containsKey(dtype1)) {
                    m_combDType.addItem(dtype1);
                    dtypemap.put(dtype1, "1");
                }
                String level1 = data1.optString("level");
                if (level1.length() > 0 && !levelmap.containsKey(level1)) {
                    m_combLevel.addItem(level1);
                    levelmap.put(level1, "1");
                }
                String scope1 = data1.optString("scope");
                if (scope1.length() > 0 && !scopemap.containsKey(scope1)) {
                    m_combScope.addItem(scope1);
                    scopemap.put(scope1, "1");
                }
            }
            m_combDomain.setSelectedIndex(0);
            m_combClazz.setSelectedIndex(0);
            m_combType.setSelectedIndex(0);
            m_combLevel.setSelectedIndex(0);
            m_combDType.setSelectedIndex(0);
            m_combScope.setSelectedIndex(0);

            // The blank record goes at index 0 of the parsed array after the other combos have
            // been filled from it, so it adds nothing to them. It makes the parent combo's first
            // entry an empty name, which getDataFromGui treats as having no parent.
            JSONObject first = new JSONObject();
            first.put("name", "");
            datas.getList().add(0, first);
            m_combPField.setValue(datas, "name");
            // The parent combo is matched on the "name" key, so this selects the blank record
            // inserted above.
            m_combPField.setSelectedItem("name", "");
        } catch (JSONException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }
    /**
     * Sets display mode 2 and applies the title passed to the constructor.
     */
    public void setCustomData() {
        setDisplayMode(2);
        setTitle(m_strTitle);
    }
    /**
     * Builds a new record with the keys name, dname, sname, type, dtype, clazz, level, scope,
     * pfield, dsize, pattern, domain and desc. A JSONException is logged and the partly filled
     * object is still returned.
     */
    public JSONObject getDataFromGui() {
        JSONObject objData = new JSONObject();
        try {
            // 字段拼接上级父字段。
            String fathername = m_combPField.getSelectedJSONObject().optString("name");
            // Example: parent "order" and name "id" give "order/id". The blank parent gives just
            // "id". setDataToGui undoes this by keeping only the text after the last slash.
            if (fathername.length() == 0) {
                objData.put("name",   m_txtName.getText().toString());
            } else {
                objData.put("name",   fathername + "/" + m_txtName.getText().toString());
            }

            objData.put("dname",    m_txtDName.getText().toString());
            objData.put("sname",    m_txtSName.getText().toString());
            // The combo values are stored as the selected item objects, not converted to strings.
            objData.put("type",     m_combType.getSelectedItem());
            objData.put("dtype",    m_combDType.getSelectedItem());
            objData.put("clazz",    m_combClazz.getSelectedItem());
            objData.put("level",    m_combLevel.getSelectedItem());
            objData.put("scope",    m_combScope.getSelectedItem());
            // pfield stores the parent's dname, not its name, and setDataToGui finds the parent
            // again by that same dname key. The blank record has no dname, so optString yields "".
            objData.put("pfield",   m_combPField.getSelectedJSONObject().optString("dname"));
            // Text that is not an integer throws NumberFormatException. That is not a
            // JSONException, so it is not caught here and propagates to the caller.
            objData.put("dsize",    Integer.parseInt(m_txtSize.getText()));
            objData.put("pattern",  m_txtPattern.getText().toString());
            objData.put("domain",   m_combDomain.getSelectedItem());
            objData.put("desc",     m_txtDesc.getText().toString());
        } catch (JSONException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }
    /**
     * A null record leaves the form unchanged.
     */
    public void setDataToGui(JSONObject _obj) {
        if (_obj == null) return;

        String val = _obj.optString("name");
        // Example: "order/id" has its last slash at index 5, so the field shows "id". A name with
        // no slash gives -1 and is shown whole.
        int lastidx = val.lastIndexOf("/");
        if (lastidx >= 0) val = val.substring(lastidx + 1); // 不显示父字段。
        m_txtName.setText(val);
        // 防止查询编辑时，自己的父字段设置为自己。The combo holds full names; a field not in the
        // file matches no row and removes nothing.
        int iselect = m_combPField.setSelectedItem("name", _obj.optString("name")) ? m_combPField.getSelectedIndex() : -1;
        // The record's own entry is removed before pfield is selected below, so it cannot end up
        // as its own parent. The removal is not undone afterwards, so the entry stays out of this
        // dialog's combo.
        if (iselect >= 0) {
            m_combPField.removeAt(iselect);
        }

        val = _obj.optString("dname");
        m_txtDName.setText(val);
        val = _obj.optString("sname");
        m_txtSName.setText(val);
        val = _obj.optString("type");
        // Missing keys come back from optString as "", which matches the blank item in the domain
        // and class combos.
        m_combType.setSelectedItem(val);
        val = _obj.optString("clazz");
        m_combClazz.setSelectedItem(val);
        val = _obj.optString("level");
        m_combLevel.setSelectedItem(val);
        val = _obj.optString("scope");
        m_combScope.setSelectedItem(val);
        val = _obj.optString("pfield");
        // The parent is selected by dname, matching what getDataFromGui stores under pfield.
        m_combPField.setSelectedItem("dname", val);
        // optInt gives 0 when dsize is missing, so the size field shows "0".
        int val1 = _obj.optInt("dsize");
        m_txtSize.setText("" + val1);
        val = _obj.optString("pattern");
        m_txtPattern.setText(val);
        val = _obj.optString("domain");
        m_combDomain.setSelectedItem(val);
        val = _obj.optString("dtype");
        m_combDType.setSelectedItem(val);
        val = _obj.optString("desc");
        m_txtDesc.setText(val);
    }

    /**
     * Delegates to actionPerformed_Ok. When isOpertionOk() reports false, focus goes back to the
     * name field so the user can correct the input.
     */
    void m_btnOK_actionPerformed(ActionEvent e) {
        actionPerformed_Ok(e);
        if(!isOpertionOk()) {
            m_txtName.grabFocus();
        }
    }

    /**
     * Delegates straight to actionPerformed_Cancel with no local cleanup.
     */
    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }
}
