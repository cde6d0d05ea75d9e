/*
 * Edits one vertex row of a perception-structure parameter table, opened by
 * PercStructParamNodePanel for either add or modify. The constructor reads priority and property
 * from the parent node JSON and builds the layout. It then calls checkGuiData(1), which uses that
 * priority to decide which controls are shown and editable, and fills the class combo box from
 * clazzNodes. setDataToGui loads an existing row and remembers its name. getDataFromGui builds a
 * JSONObject that carries only the keys whose controls are shown, editable or set, plus "oldname"
 * after a rename. In add mode each confirmed row is pushed to the panel through setData and the
 * dialog stays open.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriNumberField;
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

// 感知结构参数编辑窗口
public class PercStructParamNodeConfigDlg extends OriConfDlg
{
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    String m_strTitle = "";// 标题内容
    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();
    OriTextField m_txtName = new OriTextField();
    OriComboBox m_combPercclazz = new OriComboBox();
    OriNumberField m_txtHeight = new OriNumberField(0, 1, 1.0, 3.0, false);
    OriCheckBox m_chkProperty = new OriCheckBox("是否主感知结构");
    OriCheckBox m_chkCovertype = new OriCheckBox("是否完全覆盖");

    OriLabel m_labName = new OriLabel();
    OriLabel m_labPercclazz = new OriLabel();
    OriLabel m_labHeight = new OriLabel();

    // 处理数据
    int m_priority = 0; // node priority
    String m_property = "";// property inherit from father
    JSONObject m_fathernode = new JSONObject();
    /**
     * Null means the key is left out of getDataFromGui's result; priority 1 sets both to false,
     * and setDataToGui replaces them when the row has the key.
     */
    Boolean m_bConnect = null;
    Boolean m_bAccess = null;
    /**
     * Set only by setDataToGui, so it stays empty in add mode and "oldname" is then never emitted.
     */
    String m_oldName = "";
    /**
     * Receives each confirmed row in add mode; closeWindow drops the reference.
     */
    PercStructParamNodePanel m_father = null;

    // 构造函数
    public PercStructParamNodeConfigDlg(String strTitle, PercStructParamNodePanel father, JSONObject fathernode,
            JSONArray clazzNodes)
    {
        // Any exception during setup is logged and swallowed, so the dialog can come up partly
        // configured.
        try
        {
            m_father = father;
            m_fathernode = fathernode;
            m_property = fathernode.optString("property");
            m_priority = fathernode.optInt("priority");
            // A parent named A gives the title strTitle followed by "->A"; setCustomData applies
            // it.
            m_strTitle = strTitle + "->" + fathernode.optString("name");

            // Layout comes first, then the priority-driven visibility, then the combo contents
            // (filled even when the combo stays hidden), then start().
            jbInit();
            checkGuiData(1);
            m_combPercclazz.setValue(clazzNodes, "name");
            start();// 配置生效
        }
        catch (Exception ex)
        {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    // 关闭对话框
    @Override
    public void closeWindow()
    {
        super.closeWindow();
        m_father = null;
    }

    // 初始化对话框
    void jbInit() throws Exception
    {
        // 配置主窗口
        panel1.setLayout(gridBagLayout1);

        // 配置信息信息显示面板
        m_pnlInfo.setLayout(gridBagLayout2);

        m_labName.setText("顶点名称");
        m_labHeight.setText("顶点高度");
        m_labPercclazz.setText("顶点分类");

        // Equal minimum, maximum and preferred sizes pin both buttons at 70x24.
        m_btnOK.setMaximumSize(new Dimension(70, 24));
        m_btnOK.setMinimumSize(new Dimension(70, 24));
        m_btnOK.setPreferredSize(new Dimension(70, 24));
        m_btnOK.setText("确认");
        m_btnOK.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_btnOK_actionPerformed(e);
            }
        });
        // Keeps the coverage box tied to the primary box on user clicks; see
        // m_chkProperty_actionPerformed.
        m_chkProperty.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_chkProperty_actionPerformed(e);
            }
        });
        m_btnCancel.setMaximumSize(new Dimension(70, 24));
        m_btnCancel.setMinimumSize(new Dimension(70, 24));
        m_btnCancel.setPreferredSize(new Dimension(70, 24));
        m_btnCancel.setText("取消");
        m_btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_btnCancel_actionPerformed(e);
            }
        });

        m_txtName.setMinimumSize(new Dimension(124, 24));
        m_txtName.setPreferredSize(new Dimension(124, 24));

        m_pnlInfo.setPreferredSize(new Dimension(360, 460));
        m_pnlInfo.setMinimumSize(new Dimension(360, 460));
        m_pnlInfo.setOpaque(true);

        panel1.setMinimumSize(new Dimension(480, 150));
        panel1.setPreferredSize(new Dimension(480, 150));
        this.setMinimumSize(new Dimension(480, 160));
        this.setPreferredSize(new Dimension(480, 160));
        // The dialog content uses BorderLayout, and panel1 fills its centre.
        this.add(panel1, BorderLayout.CENTER);

        // Column 0 holds labels and column 1 the inputs, whose weightx of 1.0 stretches them
        // horizontally; rows are 0 name, 1 class, 2 primary, 3 coverage and 4 height, and the two
        // checkboxes have no label in column 0.
        m_pnlInfo.add(m_labName,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtName,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labPercclazz,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_combPercclazz,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_chkProperty,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_chkCovertype,
                new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labHeight,
                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtHeight,
                new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 5), 0, 0));

        // 显示信息的面板
        panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        // The info panel spans both rows of column 0 and takes all spare space; OK sits in row 0
        // and Cancel in row 1 of column 1.
        panel1.add(m_btnOK,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 10, 0, 10), 0, 0));
    }

    // 检查对话框数据：1为界面初始化，3为校验名称
    @Override
    public String checkGuiData(int iType)
    {
        // Every optional control is first hidden and height is locked, then the switch reopens
        // what the priority allows. For example, priority 2 shows the class combo with height "1".
        // A priority outside the listed cases, such as 3, leaves only the name, so getDataFromGui
        // returns just "name" plus any connect/access values.
        if (iType == 1)
        {// 界面初始化生效
            m_txtName.setDocument(new OriNameDocument(512));
            m_txtName.setLabel(true, m_labName);
            m_chkCovertype.setVisible(false);
            m_chkProperty.setVisible(false);
            m_labPercclazz.setVisible(false);
            m_combPercclazz.setVisible(false);
            m_txtHeight.setEditable(false);
            switch (m_priority)
            {
            case 0: // 模态
                m_chkCovertype.setVisible(true);
                m_chkProperty.setVisible(true);
                m_txtHeight.setEditable(true);
                m_txtHeight.setText("3");
                break;
            case 1:// 分类
                // Setting these makes every row added at priority 1 carry "connect":false and
                // "access":false.
                m_bAccess = false;
                m_bConnect = false;
                m_txtHeight.setText("2");
                m_txtHeight.setEditable(true);
                break;
            case 2: // 属性
                m_txtHeight.setText("1");
                m_txtHeight.setEditable(true);
                m_labPercclazz.setVisible(true);
                m_combPercclazz.setVisible(true);
                break;
            // Both param priorities share one branch: height 2, editable, with no extra controls.
            case 11: // single param
            case 21: // multi param
                m_txtHeight.setText("2");
                m_txtHeight.setEditable(true);
                break;
            default:
                break;
            }
        }
        else if (iType == 2)// 不经过回调
        {

        }
        else if (iType == 3)
        {// 取消不了
            // A non-null string from the name field is returned as the validation message; null
            // from every path means the data passes.
            String t = m_txtName.isEmpty();
            if (t != null)
                return t;
        }
        return null;
    }

    // 设置对话框自定义数据
    @Override
    public void setCustomData()
    {
        setDisplayMode(2);
        this.setTitle(m_strTitle);
    }

    // 获得配置数据
    @Override
    public JSONObject getDataFromGui()
    {
        JSONObject objData = new JSONObject();
        try
        {
            String newName = m_txtName.getText().toString();
            objData.put("name", newName);
            // Example: a row loaded as "A" and renamed to "B" yields {"name":"B","oldname":"A",
            // ...}; an unchanged name adds nothing.
            if (m_oldName.length() > 0 && !m_oldName.equals(newName))
                objData.put("oldname", m_oldName);// 名称变化
            // Visibility is fixed by priority, so the property and coverage keys are written only
            // at priority 0.
            if (m_chkCovertype.isVisible())
            {// 只有可见才增加该属性
                if (m_chkCovertype.isSelected())
                    objData.put("covertype", "完全");
                else
                    objData.put("covertype", "部分");
            }
            if (m_chkProperty.isVisible())
            {// 只有可见才增加该属性
                // A primary property overwrites covertype with "完全" whatever the coverage box
                // says, so this block has to stay after the covertype block.
                if (m_chkProperty.isSelected())
                {
                    objData.put("property", "主");
                    objData.put("covertype", "完全");
                }
                else
                    objData.put("property", "辅");
            }
            // Written only when the combo is shown (priority 2) and something is selected.
            if (m_combPercclazz.isVisible() && m_combPercclazz.getSelectedIndex() >= 0)
            {
                objData.put("percclazz", m_combPercclazz.getSelectedItem("name"));
            }
            // Editability can be switched off by setDataToGui when the loaded row has no "height",
            // and the key is then omitted.
            if (m_txtHeight.isEditable())
            {
                objData.put("height", m_txtHeight.getText());
            }
            if (m_bConnect != null)
                objData.put("connect", m_bConnect);
            if (m_bAccess != null)
                objData.put("access", m_bAccess);
        }
        catch (JSONException ex)
        {
            // A JSON failure is logged, and the object filled so far is still returned.
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    // 设置数据到对话框中
    @Override
    public void setDataToGui(JSONObject _obj)
    {
        // A null row leaves the priority defaults from the constructor untouched.
        if (_obj == null)
            return;

        String val = _obj.optString("name");
        m_oldName = val;
        m_txtName.setText(val);
        // Key presence drives only the enabled state, not visibility. A priority-0 row without
        // "property" therefore still gets "property":"辅" written back, from the disabled,
        // unselected box.
        if (_obj.has("property"))
        {
            val = _obj.optString("property");
            if (val.equals("主"))
                m_chkProperty.setSelected(true);
            else
                m_chkProperty.setSelected(false);
            // setSelected does not fire an ActionEvent, so loading a primary row does not run the
            // handler that would lock the coverage box.
            m_chkProperty.setEnabled(true);
        }
        else
            m_chkProperty.setEnabled(false);
        if (_obj.has("covertype"))
        {
            val = _obj.optString("covertype");
            if (val.equals("完全"))
                m_chkCovertype.setSelected(true);
            else
                m_chkCovertype.setSelected(false);
            m_chkCovertype.setEnabled(true);
        }
        else
            m_chkCovertype.setEnabled(false);
        // Height editability follows the loaded row, which in turn controls whether getDataFromGui
        // writes "height".
        if (_obj.has("height"))
        {
            val = _obj.optString("height");
            m_txtHeight.setText(val);
            m_txtHeight.setEditable(true);
        }
        else
            m_txtHeight.setEditable(false);
        if (_obj.has("percclazz"))
        {
            val = _obj.optString("percclazz");
            // Picks the combo entry whose "name" field equals the stored class.
            m_combPercclazz.setSelectedItem("name", val);
            m_combPercclazz.setEditable(true);
        }
        else
            m_combPercclazz.setEditable(false);
        // Without these keys, the values chosen by checkGuiData(1) in the constructor remain.
        if (_obj.has("connect"))
            m_bConnect = _obj.optBoolean("connect");
        if (_obj.has("access"))
            m_bAccess = _obj.optBoolean("access");
    }

    // 添加确认事件
    void m_btnOK_actionPerformed(ActionEvent e)
    {
        // Type 0 is the add mode; the panel sets 1 for modify. On success in add mode the row is
        // handed to the panel and the name is cleared, so the dialog stays open for the next
        // entry. If the operation did not succeed, it stays open for correction.
        if (this.getDlgType() == 0)
        {
            if (actionPerformed_Ok(e, false))
            {
                // The panel checks for duplicate names and inserts the row; the dialog itself does
                // not.
                m_father.setData((JSONObject) getGuiData());
                // 设置默认值
                m_txtName.setText("");
                m_txtName.grabFocus();
            }
            else
                m_txtName.grabFocus();
        }
        else
        {
            // In modify mode the panel reads the result after showView returns, so nothing is
            // pushed here.
            actionPerformed_Ok(e, true);
            if (!isOpertionOk())
            {
                m_txtName.grabFocus();
            }
        }
    }

    // 添加取消事件
    void m_btnCancel_actionPerformed(ActionEvent e)
    {
        actionPerformed_Cancel(e);
    }

    // 主属性事件
    void m_chkProperty_actionPerformed(ActionEvent e)
    {
        // A primary structure forces full coverage and locks the box; clearing it unlocks the box
        // but keeps its current state.
        if (m_chkProperty.isSelected())
        {
            m_chkCovertype.setSelected(true);
            m_chkCovertype.setEnabled(false);
        }
        else
        {
            m_chkCovertype.setEnabled(true);
        }
    }
}
