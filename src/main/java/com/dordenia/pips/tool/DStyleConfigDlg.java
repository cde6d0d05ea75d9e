/*
 * Shows a small dialog that collects two text values and returns them as a JSON object under the
 * keys "name" and "type". The constructor stores the title, builds the layout in jbInit and
 * prepares the fields with checkGuiData(1) before calling start. The inherited OriConfDlg
 * machinery calls the overridden hooks: checkGuiData for setup and required-field checks,
 * setCustomData for the title and display mode, and getDataFromGui for the result. The OK and
 * Cancel buttons forward to the inherited OK and cancel handlers.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriTextField;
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

public class DStyleConfigDlg extends OriConfDlg {

    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    /**
     * Holds the constructor's title until setCustomData applies it; it stays empty if never set.
     */
    String m_strTitle = "";

    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();

    OriTextField m_txtName = new OriTextField();
    OriLabel m_labName = new OriLabel();
    OriTextField m_txtType = new OriTextField();
    OriLabel m_labType = new OriLabel();

    public DStyleConfigDlg(String strTitle) {
        try {
            // The title is stored before jbInit and start, so any later setCustomData call reads
            // the caller's value.
            m_strTitle = strTitle;
            jbInit();
            checkGuiData(1);
            start();
        } catch (Exception ex) {
            // Failures during construction are only logged, so the caller still gets a dialog
            // object even if the layout was left half built.
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));

        }
    }

    /**
     * Component initialization
     *
     * @throws Exception
     */
    void jbInit() throws Exception {

        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labName.setText("数据格式名");
        m_labType.setText("数据格式");

        // Minimum, preferred and maximum sizes are all equal, which pins each button at 70x24
        // whatever the layout offers.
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

        m_pnlInfo.setPreferredSize(new Dimension(360, 50));
        m_pnlInfo.setMinimumSize(new Dimension(360, 50));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(480, 100));
        panel1.setPreferredSize(new Dimension(480, 100));
        // The window is 10 pixels taller than panel1, leaving a little room around the content.
        this.setMinimumSize(new Dimension(480, 110));
        this.setPreferredSize(new Dimension(480, 110));
        this.add(panel1, BorderLayout.CENTER);
        // Labels sit in column 0 with weightx 0, and text fields sit in column 1 with weightx 1.0
        // and HORIZONTAL fill, so extra width goes only to the fields; row 0 is the name and row 1
        // is the type.
        m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labType, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtType, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));

        // The info panel spans both rows of column 0 with weights 1.0 and BOTH fill, so it absorbs
        // all spare space, while OK (row 0) and Cancel (row 1) keep their fixed size in column 1.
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

    /////////////////////////////////////////////////////////////////////////
    //
    // iType为1时，进行界面初始化，返回null；
    // iType为3时，检查必填输入框，通过时返回null，未通过时返回错误信息；
    // 其他情况返回null。
    //
    /////////////////////////////////////////////////////////////////////////
    @Override
    public String checkGuiData(int iType) {
        if (iType == 1) {
            // Both fields are paired with their labels through setLabel(true, ...) once, at
            // construction time.
            m_txtName.setLabel(true, m_labName);
            m_txtType.setLabel(true, m_labType);
            return null;
        } else if (iType == 2) {
            return null;
        } else if (iType == 3) {
            // The name is checked before the type, so when both are empty only the name's message
            // is returned.
            String msg = m_txtName.isEmpty();
            if(msg != null)
            	return msg;
            msg = m_txtType.isEmpty();
            if(msg != null)
            	return msg;
        }
        // Reached for every other iType, and for iType 3 when both fields pass, giving null.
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
            objData.put("name", m_txtName.getText().toString());
            objData.put("type", m_txtType.getText().toString());
        } catch (JSONException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    void m_btnOK_actionPerformed(ActionEvent e) {
        this.actionPerformed_Ok(e);
        // When the inherited OK handling did not succeed, focus returns to the first field for
        // correction.
        if (!isOpertionOk())
            m_txtName.grabFocus();
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        this.actionPerformed_Cancel(e);
    }

}
