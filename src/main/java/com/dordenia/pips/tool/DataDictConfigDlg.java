/*
 * A modal dialog for editing one data dictionary entry: a name, a description and a table of
 * values. The constructor builds the layout in jbInit, then checkGuiData(1) installs the text
 * documents, then start() runs. Callers fill the fields with setDataToGui and read the result back
 * as a JSONObject through getDataFromGui. checkGuiData(3) validates the two text fields. The OK
 * and Cancel buttons hand off to the base dialog's actionPerformed_Ok and actionPerformed_Cancel.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class DataDictConfigDlg extends OriConfDlg
{
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    String m_strTitle = "";
    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();
    OriTextField m_txtName = new OriTextField();
    OriTextField m_txtDesc = new OriTextField();
    /**
     * Child table holding the dictionary's values. getDataFromGui reads its model's rows as the
     * "vals" array, and setDataToGui refills it.
     */
    DataDictChildPanel m_valsPanel = new DataDictChildPanel();

    OriLabel m_labVals = new OriLabel();
    OriLabel m_labName = new OriLabel();
    OriLabel m_labDesc = new OriLabel();
    OriScrollPane m_descPane = new OriScrollPane();

    /**
     * The name is passed to the values panel as its father name; the add path passes an empty
     * string. Any exception during setup is only logged, so the caller still gets a dialog,
     * possibly only partly built.
     */
    public DataDictConfigDlg(String strTitle,String name)
    {
        try {
            m_valsPanel.setFatherName(name);
            m_strTitle = strTitle;
            jbInit();
            // The documents are replaced here, before any caller writes text. Swing's setDocument
            // discards text already in a field, so setDataToGui must run after construction, as
            // DataDictPanel does.
            checkGuiData(1);
            start();
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Builds a two-column layout. The info panel on the left holds label/field rows for name,
     * description and values. OK and Cancel are stacked in the right column.
     */
    void jbInit() throws Exception
    {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labName.setText("字典名称");
        m_labVals.setText("字典值");
        m_labDesc.setText("字典描述");
        m_btnOK.setMaximumSize(new Dimension(70, 24));
        m_btnOK.setMinimumSize(new Dimension(70, 24));
        m_btnOK.setPreferredSize(new Dimension(70, 24));
        m_btnOK.setText("确认");
        m_btnOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_btnOK_actionPerformed(e);
            }
        });
        m_btnCancel.setMaximumSize(new Dimension(70, 24));
        m_btnCancel.setMinimumSize(new Dimension(70, 24));
        m_btnCancel.setPreferredSize(new Dimension(70, 24));
        m_btnCancel.setText("取消");
        m_btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_btnCancel_actionPerformed(e);
            }
        });
        m_txtName.setMinimumSize(new Dimension(124, 24));
        m_txtName.setPreferredSize(new Dimension(124, 24));
        m_txtDesc.setPreferredSize(new Dimension(124, 24));
        m_pnlInfo.setPreferredSize(new Dimension(360, 360));
        m_pnlInfo.setMinimumSize(new Dimension(360, 360));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(780, 550));
        panel1.setPreferredSize(new Dimension(780, 550));

        // The dialog is 10 pixels taller than panel1 (560 vs 550).
        setMinimumSize(new Dimension(780, 560));
        setPreferredSize(new Dimension(780, 560));
        add(panel1, "Center");

        m_pnlInfo.add(m_labName,
                      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 5, 5), 0,
                                             0));
        m_pnlInfo.add(m_txtName,
                      new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 5, 5, 5), 0,
                                             0));

        m_pnlInfo.add(m_labDesc,
                      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 5, 5), 0,
                                             0));
        m_pnlInfo.add(m_txtDesc,
                      new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 5, 5, 5), 0,
                                             0));

        m_pnlInfo.add(m_labVals,
                      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 5, 5), 0,
                                             0));
        // This is the only info-panel cell with weighty 1.0, so all extra vertical space goes to
        // the values table. The name and description fields only stretch horizontally.
        m_pnlInfo.add(m_valsPanel,
                      new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.BOTH,
                                             new Insets(0, 5, 5, 5), 0,
                                             0));

        // The info panel spans grid rows 0 and 1, so the OK button (row 0) and Cancel button (row
        // 1) sit one above the other beside it.
        panel1.add(m_pnlInfo,
                   new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.BOTH,
                                          new Insets(2, 2, 2, 2), 0,
                                          0));
        panel1.add(m_btnOK,
                   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets(10, 10, 10, 10), 0,
                                          0));
        panel1.add(m_btnCancel,
                   new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 10, 0, 10), 0,
                                          0));
    }

    /**
     * The result depends on iType. Mode 1 prepares the fields and returns null. Mode 2 does
     * nothing. Mode 3 returns the first validation message, or null when both fields pass. Any
     * other value returns null.
     */
    public String checkGuiData(int iType)
    {
        if (iType == 1) {
            m_txtName.setDocument(new OriNameDocument(512));
            m_txtDesc.setDocument(new OriNameDocument(1024));
            m_txtName.setLabel(true, m_labName);
            return null;
        } else if (iType == 2) {
            return null;
        } else if(iType == 3){
            // A non-null result from isEmpty is a message to show. The name is checked first, so
            // when both fields are empty only the name's message comes back.
            String msg = m_txtName.isEmpty();
            if(msg != null){
                return msg;
            }

            msg = m_txtDesc.isEmpty();
            if(msg != null){
                return msg;
            }
        }
        return null;
    }

    public void setCustomData()
    {
        setDisplayMode(2);
        setTitle(m_strTitle);
    }

    /**
     * If a put throws JSONException, the error is logged and the object is returned with whatever
     * keys were already added.
     */
    public JSONObject getDataFromGui()
    {
        JSONObject objData = new JSONObject();
        try {
            objData.put("name", m_txtName.getText().toString());
            objData.put("desc", m_txtDesc.getText().toString());

            JSONArray vals = m_valsPanel.getTableModel().getAllValues();
            // The "vals" key is added only when the table has at least one row. An entry with no
            // values therefore has no "vals" key, and setDataToGui then gets null from
            // optJSONArray.
            if(vals != null && vals.length() > 0){
                objData.put("vals",vals);
            }
        } catch (JSONException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    /**
     * A null object leaves every field unchanged.
     */
    public void setDataToGui(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        String val = obj.optString("name");
        m_txtName.setText(val);

        val = obj.optString("desc");
        m_txtDesc.setText(val);

        JSONArray vals = obj.optJSONArray("vals");
        m_valsPanel.setDataToTable(vals);
    }

    /**
     * Confirmation runs through the base dialog. If it does not report success, focus goes back to
     * the name field.
     */
    void m_btnOK_actionPerformed(ActionEvent e) {
        actionPerformed_Ok(e);
        if (!isOpertionOk()) {
            m_txtName.grabFocus();
        }
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }

}
