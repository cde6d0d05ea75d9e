/*
 * Edits a user's real name and password in a dialog whose login-name field is shown read-only.
 * setDataToGui fills the name fields and stores the record id. getDataFromGui packs id, uname,
 * lname and pwd into a JSON object. setCustomData names PIPSSysService.updateUserInfo as the
 * service. The constructor builds the layout, then runs checkGuiData(1) and then start. So
 * setDataToGui has to be called after construction and before OK, or the empty default id is sent.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriPasswordField;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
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

public class UserConfDlg extends OriConfDlg {

    JPanel panel1 = new JPanel();

    OriPanel m_pnlInfo = new OriPanel("");

    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    String m_strTitle = "";

    OriButton m_btnOK = new OriButton();

    OriButton m_btnCancel = new OriButton();

    OriTextField m_txtName = new OriTextField();

    OriTextField m_txtLName = new OriTextField();

    OriPasswordField m_txtPwd = new OriPasswordField();

    OriLabel m_labName = new OriLabel();

    OriLabel m_labLName = new OriLabel();

    OriLabel m_labPwd = new OriLabel();

    /**
     * Record id carried from setDataToGui into getDataFromGui; stays "" if no data was loaded.
     */
    String m_id = "";


    /**
     * jbInit must create the layout before checkGuiData(1) replaces the field documents; replacing
     * a document discards text, so this runs before any data is loaded.
     */
    public UserConfDlg(String strTitle) {
        try {
            m_strTitle = strTitle;
            jbInit();
            checkGuiData(1);
            start();
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    void jbInit() throws Exception {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labLName.setText("登录名");
        m_labName.setText("真实姓名");
        m_labPwd.setText("新密码");
        // Minimum, preferred and maximum are all 70x24 so GridBagLayout cannot resize the buttons.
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
        m_txtLName.setMinimumSize(new Dimension(124, 24));
        m_txtLName.setPreferredSize(new Dimension(124, 24));
        m_txtPwd.setMinimumSize(new Dimension(124, 24));
        m_txtPwd.setPreferredSize(new Dimension(124, 24));

        m_pnlInfo.setPreferredSize(new Dimension(360, 260));
        m_pnlInfo.setMinimumSize(new Dimension(360, 260));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(480, 140));
        panel1.setPreferredSize(new Dimension(480, 140));
        this.setMinimumSize(new Dimension(480, 150));
        this.setPreferredSize(new Dimension(480, 150));
        add(panel1, BorderLayout.CENTER);
        // Labels sit in column 0 with weight 0 and fields in column 1 with weightx 1.0, so extra
        // width goes to the fields. Rows 0–2 hold real name, login name and new password.
        m_pnlInfo.add(
            m_labName,
            new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(
            m_txtName,
            new GridBagConstraints(
                1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(
            m_labLName,
            new GridBagConstraints(
                0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(
            m_txtLName,
            new GridBagConstraints(
                1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(
            m_labPwd,
            new GridBagConstraints(
                0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(
            m_txtPwd,
            new GridBagConstraints(
                1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The info panel spans two rows of column 0, matching the OK and Cancel buttons stacked in
        // rows 0 and 1 of column 1.
        panel1.add(
            m_pnlInfo,
            new GridBagConstraints(
                0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(
            m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(
            m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));

    }


    /**
     * Mode 1 configures the fields and mode 2 does nothing. Mode 3 validates and returns the first
     * message from isEmpty, or null when both checks pass; any other mode also returns null.
     */
    public String checkGuiData(int iType) {
        if (iType == 1) {
            m_txtName.setDocument(new OriNameDocument(64));
            m_txtLName.setDocument(new OriStrDocument(64));
            // The login name is shown and sent back unchanged but cannot be edited here.
            m_txtLName.setEditable(false);
            m_txtName.setLabel(true, m_labName);
            m_txtPwd.setLabel(true, m_labPwd);
            return null;
        } else if (iType == 2) {
            return null;
        } else if (iType == 3) {
            // The real name is checked before the password, so when both are empty only the name's
            // message is returned. The login name is not checked.
            String   t = m_txtName.isEmpty();
            if (t != null) {
                return t;
            }

            t = m_txtPwd.isEmpty();
            if (t != null) {
                return t;
            }
        }
        return null;
    }


    public void setCustomData() {
        setDisplayMode(2);
        setTitle(m_strTitle);
        setDlgType(3);
        setServiceName("PIPSSysService.updateUserInfo");
    }

    @Override
    public JSONObject getDataFromGui() {
        // If a put throws, the error is logged and the partly filled object is still returned.
        JSONObject  objData = new JSONObject();

        try {
            objData.put("id", m_id);
            objData.put("uname", m_txtName.getText().toString());
            objData.put("lname", m_txtLName.getText().toString());
            objData.put("pwd", m_txtPwd.getPasswordText());
        } catch (JSONException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return objData;
    }

    /**
     * A null record changes nothing, including m_id. The password field is never prefilled, so any
     * password sent is whatever the user typed as the new one.
     */
    public void setDataToGui(JSONObject _obj) {
        if (_obj == null) {
            return;
        }

        m_txtName.setText(_obj.optString("uname"));
        m_txtLName.setText(_obj.optString("lname"));
        m_id = _obj.optString("id");
    }

    void m_btnOK_actionPerformed(ActionEvent e) {
        actionPerformed_Ok(e, true);

        // When the base OK handling does not report success, focus returns to the real-name field
        // so the user can correct input.
        if (!isOpertionOk()) {
            m_txtName.grabFocus();
        }
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }

}
