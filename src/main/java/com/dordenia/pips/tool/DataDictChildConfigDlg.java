/*
 * Edits one data dictionary entry: a code, a value and a nested list of child entries shown in an
 * embedded DataDictChildPanel. That panel can open further dialogs of this same class, so entries
 * nest to any depth, and each level extends the title path with "->" segments. In add mode the OK
 * button passes each entry straight to the father panel through setData, then clears the form for
 * the next entry. In modify mode the OK button uses the normal inherited confirmation, and the
 * father reads the result after the dialog returns. getDataFromGui and setDataToGui convert
 * between the form and a JSON object with the keys "code", "val" and "child".
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class DataDictChildConfigDlg extends OriConfDlg {

    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    String m_strTitle = "";

    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();

    OriTextField m_txtCode = new OriTextField();
    OriTextField m_txtVal = new OriTextField();
    /**
     * Each dialog owns its own child table; its add and modify windows open new dialogs that point
     * back at this panel as their father.
     */
    DataDictChildPanel m_childPanel = new DataDictChildPanel();
    OriLabel m_labChild = new OriLabel();
    OriLabel m_labCode = new OriLabel();
    OriLabel m_labVal = new OriLabel();

    /**
     * The panel that opened this dialog, which receives entries in add mode; closeWindow clears
     * it.
     */
    DataDictChildPanel m_father = null;

    public DataDictChildConfigDlg(String strTitle, DataDictChildPanel father,
            String fathername, String code) {
        try {
            m_father = father;
            // Example: title "X", fathername "A" and code "B" give the title "X->A->B", and the
            // child panel gets "A->B". A dialog opened from it for code "C" is then titled
            // "X->A->B->C".
            m_strTitle = strTitle + "->" + fathername + "->" + code;
            m_childPanel.setFatherName(fathername + "->" + code);
            jbInit();
            checkGuiData(1);
            start();

        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    @Override
    public void closeWindow() {
        super.closeWindow();
        // Drops the link to the father after the window closes, so the dialog no longer reaches
        // back into the panel.
        m_father = null;
    }

    /**
     * Component initialization
     *
     * @throws Exception
     */
    void jbInit() throws Exception {

        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labCode.setText("值编号");
        m_labVal.setText("字典值");
        m_labChild.setText("下级值");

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
        m_txtCode.setMinimumSize(new Dimension(124, 24));
        m_txtCode.setPreferredSize(new Dimension(124, 24));
        m_txtVal.setPreferredSize(new Dimension(124, 24));
        m_txtVal.setMinimumSize(new Dimension(124, 24));
        m_childPanel.setMinimumSize(new Dimension(124, 24));
        m_childPanel.setPreferredSize(new Dimension(124, 24));
        // The info panel is square so the child table has height, and the window is 10 pixels
        // taller than panel1.
        m_pnlInfo.setPreferredSize(new Dimension(360, 360));
        m_pnlInfo.setMinimumSize(new Dimension(360, 360));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(780, 550));
        panel1.setPreferredSize(new Dimension(780, 550));
        this.setMinimumSize(new Dimension(780, 560));
        this.setPreferredSize(new Dimension(780, 560));
        this.add(panel1, BorderLayout.CENTER);
        m_pnlInfo.add(m_labCode, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtCode, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labVal, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtVal, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labChild, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        // The child table is the only cell with weighty 1.0 and BOTH fill, so it takes all spare
        // vertical space while the code and value rows keep their height.
        m_pnlInfo.add(m_childPanel, new GridBagConstraints(1, 2, 1, 1, 1.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));

        panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(0, 10, 0, 10), 0, 0));
    }

    @Override
    public String checkGuiData(int iType) {
        if (iType == 1) {
            // Both documents are installed here, inside the constructor, so text placed later by
            // setDataToGui goes into them; replacing a document afterwards would discard that
            // text.
            m_txtCode.setDocument(new OriNameDocument(512));
            m_txtVal.setDocument(new OriNameDocument(512));
            // Only the code field is paired with its label here, although both fields are checked
            // for emptiness at iType 3.
            m_txtCode.setLabel(true, m_labCode);
            return null;
        } else if (iType == 2) {
            return null;
        } else if (iType == 3) {
            // The code is checked before the value, so the code's message wins when both are
            // empty.
            String msg = m_txtCode.isEmpty();
            if (msg != null)
                return msg;
            msg = m_txtVal.isEmpty();
            if (msg != null)
                return msg;
        }
        return null;
    }

    @Override
    public void setCustomData() {
        this.setDisplayMode(2);
        this.setTitle(m_strTitle);
    }

    @Override
    public JSONObject getDataFromGui() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("code", m_txtCode.getText().toString());
            objData.put("val", m_txtVal.getText().toString());
            JSONArray vals = m_childPanel.getTableModel().getAllValues();
            // The "child" key is left out when the child table is null or has no rows, so entries
            // without children carry no "child" key at all.
            if(vals != null && vals.length() > 0)
                objData.put("child", vals);
        } catch (JSONException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    @Override
    public void setDataToGui(JSONObject obj) {
        if (obj == null)
            return;
        String val = obj.optString("code");
        m_txtCode.setText(val);
        val = obj.optString("val");
        m_txtVal.setText(val);
        JSONArray vals = obj.optJSONArray("child");
        // The array may be null when the entry has no "child" key; the add-mode OK handler also
        // passes null to empty the table.
        m_childPanel.setDataToTable(vals);
    }

    void m_btnOK_actionPerformed(ActionEvent e) {
        // Type 0 is the add flow: openModifyWindow sets type 1, while openAddWindow sets no type.
        if (this.getDlgType() == 0) {
            // In add mode an OK that does not succeed keeps the dialog open for correction.
            if (!this.actionPerformed_Ok(e, false)) {
                m_txtCode.grabFocus();
                return;
            }
            // The father adds the entry, or refuses it with a warning if the code already exists;
            // in both cases the form is cleared below.
            m_father.setData((JSONObject)this.getGuiData());
            // Code, child table and value are reset so that the still-open dialog is ready for the
            // next entry.
            m_txtCode.setText("");
            m_childPanel.setDataToTable(null);
            m_txtVal.setText("");
            m_txtCode.grabFocus();
        } else {
            // In modify mode the father does not receive the data from here; it reads isOpertionOk
            // and getGuiData after showView returns.
            this.actionPerformed_Ok(e, true);
            if (!isOpertionOk())
                m_txtCode.grabFocus();
        }
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        this.actionPerformed_Cancel(e);
    }

}
