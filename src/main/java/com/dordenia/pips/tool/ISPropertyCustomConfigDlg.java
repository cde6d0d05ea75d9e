/*
 * Edits one property field record in a form. Domain, name, data name and data type are read-only,
 * while display name, assignment method, assignment rule and the list and valid flags can be
 * changed. The constructor stores the main-structure panel and title, lays out the components,
 * then configures them through checkGuiData(1) before start(), and that order must hold.
 * setDataToGui fills the form from a JSON object and getDataFromGui packs it back under the same
 * keys. The main-structure button reads every row of that panel's table, lets the user pick one,
 * and writes a mainstruct(...) rule plus that row's display name and data type into the form.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriTextField;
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

import javax.swing.JPanel;

public class ISPropertyCustomConfigDlg extends OriConfDlg
{
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    /**
     * Title kept from the constructor and applied in setCustomData.
     */
    String m_strTitle = "";        // 标题

    OriButton m_btnOK = new OriButton();
    OriButton m_btnMainStruct = new OriButton("选择赋值的主体结构字段");
    OriButton m_btnCancel = new OriButton();
    /**
     * m_txtDomain, m_txtName, m_txtDName and m_txtDType are made read-only in checkGuiData(1);
     * only the display name can be typed among the text fields shown above the rule.
     */
    OriTextField m_txtDomain = new OriTextField();
    OriTextField m_txtName = new OriTextField();
    OriTextField m_txtSName = new OriTextField();
    OriTextField m_txtDName = new OriTextField();
    /**
     * Filled with its two assignment-method choices by checkGuiData(1), not at construction.
     */
    OriComboBox m_combValmethod = new OriComboBox();
    OriTextField m_txtValrule = new OriTextField();
    OriCheckBox m_checkISList = new OriCheckBox("该字段为列表项");
    OriCheckBox m_checkValid = new OriCheckBox("该字段为有效");
    OriTextField m_txtDType = new OriTextField();
    OriLabel m_labDomain = new OriLabel();
    OriLabel m_labName = new OriLabel();
    OriLabel m_labDesc = new OriLabel();
    OriLabel m_labSName = new OriLabel();
    OriLabel m_labDName = new OriLabel();
    OriLabel m_labValmethod = new OriLabel();
    OriLabel m_labValrule = new OriLabel();
    OriLabel m_labDType = new OriLabel();

    /**
     * Read only by the main-structure button handler; while null, that button does nothing.
     */
    ISMainStructPanel mainpnl = null;           // 主体结构面板，需要从表格中获取相关数据



    /**
     * Any exception while building is logged and swallowed, leaving the dialog as far as it got.
     */
    public ISPropertyCustomConfigDlg(String strTitle,ISMainStructPanel mainpnl)
    {
        try
        {
            this.mainpnl = mainpnl;
            m_strTitle = strTitle;
            jbInit();
            // Must run after jbInit because it configures components created and laid out there.
            checkGuiData(1);
            start();
        } catch (Exception e)
        {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
    }

    /**
     * Places the form in m_pnlInfo on an eight-row grid: a label in column 0 and its input
     * spanning columns 1 and 2. Row 3 is the exception, pairing the valid and list checkboxes, and
     * so is row 5, pairing the assignment-method combo with the main-structure button. m_pnlInfo
     * then fills the left of panel1 across two rows, with OK above Cancel in the right column.
     */
    void jbInit() throws Exception
    {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labDomain.setText("属性域");
        m_labName.setText("字段名");
        m_labSName.setText("显示名称");
        m_labDName.setText("字段数据名");
        m_labValmethod.setText("赋值方式");
        m_labValrule.setText("赋值规则");
        m_labDType.setText("数据类型");
        m_btnMainStruct.setMaximumSize(new Dimension(70, 24));
        m_btnMainStruct.setMinimumSize(new Dimension(70, 24));
        m_btnOK.setMaximumSize(new Dimension(70, 24));
        m_btnOK.setMinimumSize(new Dimension(70, 24));
        m_btnOK.setPreferredSize(new Dimension(70, 24));
        m_btnOK.setText("确认");
        // OK and Cancel only forward their events to the inherited handlers.
        m_btnOK.addActionListener(new java.awt.event.ActionListener()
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
        m_btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_btnCancel_actionPerformed(e);
            }
        });
        m_btnMainStruct.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_btnMainStruct_actionPerformed(e);
            }
        });
        // Unchecking the valid box clears dependent fields in m_checkValid_actionPerformed;
        // checking it changes nothing.
        m_checkValid.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_checkValid_actionPerformed(e);
            }
        });
        m_txtName.setMinimumSize(new Dimension(124, 24));
        m_txtName.setPreferredSize(new Dimension(124, 24));
        m_txtDomain.setMaximumSize(new Dimension(70, 24));
        m_txtDomain.setMinimumSize(new Dimension(70, 24));
        m_txtDName.setMaximumSize(new Dimension(70, 24));
        m_txtDName.setMinimumSize(new Dimension(70, 24));
        m_txtSName.setMaximumSize(new Dimension(70, 24));
        m_txtSName.setMinimumSize(new Dimension(70, 24));
        m_txtDType.setMaximumSize(new Dimension(70, 24));
        m_txtDType.setMinimumSize(new Dimension(70, 24));
        m_txtValrule.setMaximumSize(new Dimension(70, 24));
        m_txtValrule.setMinimumSize(new Dimension(70, 24));
        m_combValmethod.setMaximumSize(new Dimension(70, 24));
        m_combValmethod.setMinimumSize(new Dimension(70, 24));
        m_checkISList.setMaximumSize(new Dimension(70, 24));
        m_checkISList.setMinimumSize(new Dimension(70, 24));
        m_checkValid.setMaximumSize(new Dimension(70, 24));
        m_checkValid.setMinimumSize(new Dimension(70, 24));
        m_btnMainStruct.setMinimumSize(new Dimension(70, 24));
        m_btnMainStruct.setMaximumSize(new Dimension(70, 24));
        // The tooltip documents the two rule forms; the main-structure button writes the
        // mainstruct form itself.
        m_txtValrule.setToolTipText("从系统或信息片段主体结构中获取数据的规则，如：获取系统登录用户名-system(username)，\n获取信息片段主体结构字段-mainstruct(fieldname,...)");
        m_pnlInfo.setPreferredSize(new Dimension(360, 460));
        m_pnlInfo.setMinimumSize(new Dimension(360, 460));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(680, 280));
        panel1.setPreferredSize(new Dimension(680, 280));
        this.setMinimumSize(new Dimension(680, 290));
        this.setPreferredSize(new Dimension(680, 290));
        this.add(panel1, BorderLayout.CENTER);
        m_pnlInfo.add(m_labDomain, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtDomain, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labDName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtDName, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_checkValid, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_checkISList, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labSName, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtSName, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labValmethod, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combValmethod, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_btnMainStruct, new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labValrule, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtValrule, new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labDType, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtDType, new GridBagConstraints(1, 7, 2, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
    }



    /**
     * Type 1 is the set-up pass run once by the constructor. It locks the fields that identify the
     * record and loads the two assignment methods into the combo, so a second call would add those
     * two items again. Type 2 and every other value do nothing, and the result is null in every
     * case.
     */
    public String checkGuiData(int iType)
    {
        if (1 == iType)
        {
            m_txtDomain.setEditable(false);           // 所属数据表不能修改
            m_txtName.setEditable(false);
            m_txtDName.setEditable(false);            // 数据字段不能修改
            m_txtDType.setEditable(false);
            m_combValmethod.addItem("仅仅创建");
            m_combValmethod.addItem("每次更新");
            m_txtSName.grabFocus();
            return null;
        } else if (2 == iType)
        {

        }
        return null;
    };

    /**
     * Applies display mode 2 and the title stored by the constructor.
     */
    public void setCustomData() {
        setDisplayMode(2);
        this.setTitle(m_strTitle);             // 设置标题
    };

    /**
     * Packs the form into JSON under the keys setDataToGui reads; islist and valid go in as
     * booleans and the rest as text. A JSONException is logged and the partly filled object is
     * still returned.
     */
    public JSONObject getDataFromGui()
    {
        JSONObject objData = new JSONObject();
        try
        {
            objData.put("domain", m_txtDomain.getText().toString());           // 数据域
            objData.put("name", m_txtName.getText().toString());
            objData.put("sname", m_txtSName.getText().toString());
            objData.put("dname", m_txtDName.getText().toString());
            objData.put("dtype", m_txtDType.getText().toString());
            objData.put("valmethod",m_combValmethod.getSelectedItem().toString());
            objData.put("islist",m_checkISList.isSelected());
            objData.put("valid",m_checkValid.isSelected());
            objData.put("valrule",m_txtValrule.getText().toString());
        } catch (JSONException ex)
        {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    };

    /**
     * Does nothing for null input. Each text field takes the string under its key, and the combo
     * is selected by the valmethod string, which is expected to match one of the two options
     * loaded by checkGuiData(1).
     */
    public void setDataToGui(JSONObject _obj)
    {
        if (_obj == null)
            return;
        String val = _obj.optString("name");
        m_txtName.setText(val);
        val = _obj.optString("sname");                      // 字段显示名
        m_txtSName.setText(val);
        val = _obj.optString("domain");                     // 属性域
        m_txtDomain.setText(val);
        val = _obj.optString("dname");                      //  字段数据名
        m_txtDName.setText(val);
        val = _obj.optString("valrule");                    //  赋值规则
        m_txtValrule.setText(val);
        val = _obj.optString("dtype");                      //  字段的数据类型
        m_txtDType.setText(val);
        val = _obj.optString("islist");                     // 是否为列表项目
        val = _obj.optString("valmethod");                  // 赋值方式 = 仅仅创建、每次更新
        m_combValmethod.setSelectedItem(val);
        // Both flags are read as booleans, matching how getDataFromGui writes them.
        m_checkISList.setSelected(_obj.optBoolean("islist"));
        m_checkValid.setSelected(_obj.optBoolean("valid"));
    };

    void m_btnOK_actionPerformed(ActionEvent e)
    {
        actionPerformed_Ok(e);
    }

    void m_btnCancel_actionPerformed(ActionEvent e)
    {
        actionPerformed_Cancel(e);
    }

    /**
     * Passes every row of the main-structure table to the picker. On confirm, the selectval string
     * is wrapped as it is, so a pick of "title" writes mainstruct(title), and the picked sname and
     * dtype replace the display name and data type. If the picker is not confirmed, the form is
     * left unchanged.
     */
    void m_btnMainStruct_actionPerformed(ActionEvent e)
    {
        if(mainpnl == null) return;
        JSONArray mainstructdatas = mainpnl.getTableModel().getAllValues();
        SelectMainStructConfigDlg selectdlg = new SelectMainStructConfigDlg("选择赋值的主体结构字段",mainstructdatas);
        selectdlg.setDlgType(3);
        selectdlg.showView();
        if(selectdlg.isOpertionOk())
        {
            JSONObject obj = (JSONObject)selectdlg.getGuiData();
            String selectval = obj.optString("selectval");
            String sname = obj.optString("sname");
            m_txtValrule.setText("mainstruct("+selectval+")");
            m_txtSName.setText(sname);
            m_txtDType.setText(obj.optString("dtype"));
        }
        selectdlg = null;
    }

    /**
     * Marking the field invalid empties its assignment rule and clears the list flag, so
     * getDataFromGui then reports an empty valrule and islist false unless they are set again;
     * checking the box again restores neither.
     */
    void m_checkValid_actionPerformed(ActionEvent e)
    {
        if(m_checkValid.isSelected() == false)
        {
            m_txtValrule.setText("");
            m_checkISList.setSelected(false);
        }
    }


}
