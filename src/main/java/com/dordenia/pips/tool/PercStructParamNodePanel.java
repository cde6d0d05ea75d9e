/*
 * A table of the vertices under one parent node, whose columns map to the JSON keys that
 * PercStructParamNodeConfigDlg writes. Add and modify both open that dialog with the parent set
 * through setFatherNode and the class names from the owning PipsTemplateConfigDlg. Added rows
 * arrive through setData while the dialog is open, and modified rows are read after showView
 * returns. Both paths reject a name already held by another row. A removal also asks the config
 * dialog to drop the node under a parent-prefixed name.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

// 感知结构参数编辑主界面
public class PercStructParamNodePanel extends OriMgtPanel
{
    /**
     * The dialog derives its priority and title from this node, so setFatherNode should run before
     * add or modify.
     */
    JSONObject m_fathernode = new JSONObject();
    PipsTemplateConfigDlg m_config = null;

    // 构造函数
    public PercStructParamNodePanel(PipsTemplateConfigDlg config)
    {
        try
        {
            m_config = config;
            setImport(false);
            setName("感知结构顶点");
            start();
        }
        catch (Exception ex)
        {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    // 输入函数
    public void setFatherNode(JSONObject fathernode)
    {
        m_fathernode = fathernode;
    }

    // 子类自定义数设置
    @Override
    public void setCustomData()
    {
        this.setTableColumn(new String[]
        { "顶点名称", "顶点高度", "顶点属性", "覆盖范围", "顶点分类", "连接", "访问" });

        // Listed in the same order as the headings above, so column i shows key i of each row.
        this.setTableColumn_DB(new String[]
        { "name", "height", "property", "covertype", "percclazz", "connect", "access" });
        this.setTableColumnWidths(new int[]
        { 160, 80, 80, 80, 240, 80, 80 });
        getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setRefresh(false);// 禁止刷新
    }

    // 添加新顶点到列表
    public void setData(JSONObject newdata)
    {
        String name = newdata.optString("name");
        // Names are the row identity; a duplicate selects the existing row and is rejected.
        int idx = getIndex("name", name);
        if (idx >= 0)
        {// 已经存在
            this.setSelectedRow(idx);
            OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 顶点已经存在！请选择修改操作。");
            return;
        }
        int count = this.getMgtTable().getRowCount();
        idx = this.getMgtTable().getSelectedRow();

        // With 3 rows and row 1 selected, the new row goes to index 2; with no selection it is
        // appended and index count, the new last row, is selected.
        if (idx != -1)
        {
            JSONArray datas = new JSONArray();
            datas.put(newdata);
            this.insertDataToTable(datas, idx + 1);
            this.setSelectedRow(idx + 1);
        }
        else
        {
            addTableRow(newdata);
            this.setSelectedRow(count);
        }
    }

    // 增加对象
    @Override
    public void openAddWindow()
    {
        PercStructParamNodeConfigDlg dlg = new PercStructParamNodeConfigDlg("感知结构参数顶点", this, m_fathernode,
                m_config.getClazzNodeNames());
        dlg.showView();
        // Added rows were already delivered through setData while the dialog was open.
        if (dlg.isOpertionOk())
        {
        }
    }

    // 修改对象
    @Override
    public void openModifyWindow()
    {
        JSONObject data = this.getSeletedDataFromGui();
        if (data == null)
        {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个顶点进行修改！");
            return;
        }

        // Saved before the dialog opens, because the duplicate check below must tell the row being
        // edited apart from the others.
        int iselect = this.getMgtTable().getSelectedRow();
        PercStructParamNodeConfigDlg dlg = new PercStructParamNodeConfigDlg("感知结构参数顶点", this, m_fathernode,
                m_config.getClazzNodeNames());
        dlg.setDlgType(1);
        dlg.setDataToGui(data);
        dlg.showView();
        if (dlg.isOpertionOk())
        {
            JSONObject newdata = (JSONObject) dlg.getGuiData();
            String name = newdata.optString("name");
            int idx = this.getIndex("name", name);
            // The name may match only the edited row itself; this lets a row keep its name.
            if (idx >= 0 && idx != iselect)
            {// 已经存在
                OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 顶点已经存在！请重新修改。");
                return;
            }
            JSONArray datas = new JSONArray();
            datas.put(newdata);
            this.updateSelectedTableRow(datas);
            this.setSelectedRow(iselect);
        }
    }

    // 属性修改
    @Override
    public void openPropertyWindow()
    {
        openModifyWindow();
    }

    // 删除确认，true则删除，false则否决同时中断后续动作
    @Override
    public boolean beforeRemoveSelectedRow(JSONObject obj)
    {
        // A null parent counts as "root". Parent "P" with vertex "V" removes "P-V", while a parent
        // named root in any case removes just "V".
        String fathername = (m_fathernode == null ? "root" : m_fathernode.optString("name"));
        if (obj == null)
            return false;
        String name = obj.optString("name");
        if (!fathername.equalsIgnoreCase("root"))
        {
            name = fathername + "-" + name;
        }
        m_config.removePercNode(name);
        return true;
    }
}
