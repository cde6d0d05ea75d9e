/*
 * Edits one system parameter in a form with name, display name, value and description fields plus
 * OK and Cancel buttons. The constructor lays out the form in jbInit, then calls checkGuiData(1),
 * which installs custom documents on the fields and ties the three required fields to their
 * labels. setDataToGui fills the fields and remembers the record id. getDataFromGui packs the
 * fields and that id back into one JSONObject, and checkGuiData(3) returns the message for the
 * first empty required field.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextArea;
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

/*系统参数对话框*/
public class SystemParamConfigDlg extends OriConfDlg {
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    String m_strTitle = "";
    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();
    OriTextField m_txtName = new OriTextField();
    OriTextField m_txtSName = new OriTextField();
    OriTextArea m_txtVal = new OriTextArea();
    OriTextArea m_txtDesc = new OriTextArea();
    OriLabel m_labSName = new OriLabel();
    OriLabel m_labName = new OriLabel();
    OriLabel m_labDesc = new OriLabel();
    OriLabel m_labVal = new OriLabel();
    OriScrollPane m_descPane = new OriScrollPane();
    OriScrollPane m_valPane = new OriScrollPane();
/**
 * This is the id of the record being edited. It stays null until setDataToGui receives an object,
 * and while it is null getDataFromGui leaves id out.
 */
String m_id = null;
    /**
     * 增加或编辑系统参数
     * @param strTitle 对话框标题
     */
    public SystemParamConfigDlg(String strTitle) {
        try {
            m_strTitle = strTitle;
            jbInit();
            // The field documents and label links are installed before start() is called.
            checkGuiData(1);
            start();

        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }


    void jbInit() throws Exception {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labName.setText("参数名称");
        m_labSName.setText("显示名称");
        m_labVal.setText("参数赋值");
        m_labDesc.setText("参数描述");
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
        m_txtSName.setPreferredSize(new Dimension(124, 24));
        m_txtSName.setMinimumSize(new Dimension(124, 24));
// The two text areas sit in scroll panes, so long values and descriptions scroll instead of
// enlarging the form.
m_valPane.getViewport().add(m_txtVal);
m_descPane.getViewport().add(m_txtDesc);
        m_pnlInfo.setPreferredSize(new Dimension(360, 460));
        m_pnlInfo.setMinimumSize(new Dimension(360, 460));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(580, 550));
        panel1.setPreferredSize(new Dimension(580, 550));
        this.setMinimumSize(new Dimension(580, 560));
        this.setPreferredSize(new Dimension(580, 560));
        this.add(panel1, BorderLayout.CENTER);
        m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labSName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtSName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labVal, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        // The value and description panes take weighty 1.0 so they share the spare height, while
        // the name rows stay one line tall.
        m_pnlInfo.add(m_valPane, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labDesc, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_descPane, new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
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

    /**
     * iType 为 1 时初始化控件规范,为 3 时校验必填项
     * @return 返回为空则表示数据是正确的,不为空则表示出错
     */
    public String checkGuiData(int iType) {
        // Mode 1 sets OriNameDocument(512) on the name and OriStrDocument with 64 or 1024 on the
        // others. Only name, display name and value get setLabel(true, ...), the same three fields
        // that mode 3 checks.
        if (iType == 1) {
            // 初始化的控件规范
            m_txtName.setDocument(new OriNameDocument(512));
            m_txtSName.setDocument(new OriStrDocument(64));
            m_txtVal.setDocument(new OriStrDocument(1024));
            m_txtDesc.setDocument(new OriStrDocument(1024));
            m_txtName.setLabel(true, m_labName);
            m_txtSName.setLabel(true, m_labSName);
            m_txtVal.setLabel(true, m_labVal);
            return null;
        } else if (iType == 2) {
            return null;
        } else if (iType == 3) {
            // Mode 3 checks name, display name and value in that order and returns the first
            // non-null isEmpty message, so only one problem is reported at a time; the description
            // is optional. Mode 2 and any other value report no error.
            String t;
            t = m_txtName.isEmpty();
            if (t != null) return t;
            t = m_txtSName.isEmpty();
            if (t != null) return t;
            t = m_txtVal.isEmpty();
            if (t != null) return t;
        }
        return null;
    }

    /**
     * 设置一些定制化的数据
     */
    public void setCustomData() {
        setDisplayMode(2);
        setTitle(m_strTitle);
        setServiceName("PIPSSysService.updateSystemParamter");
    }

    @Override
    public JSONObject getDataFromGui() {
        // All four texts are sent as they are, including an empty description. On a JSON error,
        // the error is logged and the partly filled object is returned.
        JSONObject objData = new JSONObject();
        try {
            if(m_id!=null) objData.put("id", m_id);
            objData.put("name", m_txtName.getText().toString());
            objData.put("sname", m_txtSName.getText().toString());
            objData.put("val", m_txtVal.getText().toString());
            objData.put("desc", m_txtDesc.getText().toString());
        } catch (JSONException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    public void setDataToGui(JSONObject _obj) {
        // A null object leaves the fields and m_id untouched, so no id is sent later.
        if (_obj == null) return;
m_id = _obj.optString("id");
        String val = _obj.optString("name");
        m_txtName.setText(val);
        val = _obj.optString("sname");
        m_txtSName.setText(val);
        val = _obj.optString("val");
        m_txtVal.setText(val);
        val = _obj.optString("desc");
        m_txtDesc.setText(val);
    }

    void m_btnOK_actionPerformed(ActionEvent e) {
        // actionPerformed_Ok runs first; if isOpertionOk() then returns false, focus goes back to
        // the name field.
        actionPerformed_Ok(e);
        if (!isOpertionOk()) m_txtName.grabFocus();
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }
}
