/*
 * A Swing management panel that lists information snippets in a table and drives their create,
 * modify, delete, recover and user-label operations. The constructor flags pick one of three
 * modes: search, recycle bin (reclaim) or normal. The mode decides the column set in
 * setCustomData, the buttons built in getOtherToolBar and whether refurbishView loads anything.
 * Toolbar buttons send action commands that CustomActionCommand handles once the superclass has
 * passed on them. The create, modify and label actions read the node and view flag that
 * setPercNode must store first, and they call back into the frame from setPercMainFrame when one
 * has been set.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *
 * 信息片段配置页面
 *
 */
public class InfosnippetMgtPanel extends OriMgtPanel
{

    /**
     * Used as the label button's action command, registered as a key function and matched in
     * CustomActionCommand, so these three uses must stay the same string.
     */
    public static String USERLABEL_COMMAND = "userlabel";
    /**
     * When true, the wider 16-column set is used and the label and new buttons are left off the
     * toolbar.
     */
    boolean m_isSearch = false;
    /**
     * Recycle-bin mode: refurbishView loads deleted rows, the toolbar shows recover instead of
     * modify, modify is a no-op and the property window goes to the superclass.
     */
    boolean m_isReclaim = false;
    // 是否是现行视图还是参照视图
    boolean m_isCurrent = true;

    /**
     * Record count field placed first on the toolbar; its text is written only through
     * setRecordNumber.
     */
    OriNumberField m_txtRecordnum = new OriNumberField(0, 4, 0.0, 9999.0, false);

    // 节点信息
    JSONObject m_percnode = null;

    // 主界面
    PercMainFrame m_frame = null;

    /**
     * The mode flag is assigned before start(), so any override of this panel that runs during it
     * already sees the mode. A failure in start() is only logged, not rethrown, so the panel may
     * be left partly set up.
     */
    public InfosnippetMgtPanel(boolean isSearch)
    {

        try
        {
            m_isSearch = isSearch;
            setName("信息片段列表");
            start();
        } catch (Exception ex)
        {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

    }

    /**
     * Same as the one-argument constructor, which leaves m_isReclaim false.
     */
    public InfosnippetMgtPanel(boolean isSearch, boolean isReclaim)
    {

        try
        {
            m_isSearch = isSearch;
            m_isReclaim = isReclaim;
            setName("信息片段列表");
            start();
        } catch (Exception ex)
        {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

    }

    public void setCustomData()
    {
        // The four arrays are parallel, and index i of each describes one column, so they must
        // keep equal lengths: 16 here and 14 below. For example, index 5 here is caption 序号, field
        // serialno, width 100, type int.
        if (m_isSearch)
        {
            this.setTableColumn(new String[]
                    { "用户标签", "继承标题", "信息类别", "语义概念", "本地标题", "序号",
                            "版本", "入库时间", "创建时间", "修改时间", "创建人",
                            "修改人", "访问", "状态", "大小", "格式" });

            this.setTableColumn_DB(new String[]
                    { "label", "inhertitle", "infocat", "semantic", "localtitle",
                            "serialno", "version", "archivedtime", "createdtime",
                            "updatedtime", "creator", "updator", "access",
                            "status", "dsize", "dformat" });

            this.setTableColumnWidths(new int[]
                    { 80, 100, 100, 100, 200, 100, 100, 100, 100, 100, 50, 50, 50,
                            50, 50, 50 });

            this.setTableColumnTypes(new String[]
                    { "char", "char", "char", "char", "char", "int", "char", "char",
                            "char", "char", "char", "char", "char", "char", "int", "char" });
        } else
        {
            this.setTableColumn(new String[]
                    { "用户标签", "语义概念", "本地标题", "入库时间", "创建时间",
                            "修改时间", "创建人", "修改人", "序号",
                            "版本", "访问", "状态", "大小", "格式" });

            this.setTableColumn_DB(new String[]
                    { "label", "semantic", "localtitle", "archivedtime",
                            "createdtime", "updatedtime", "creator", "updator",
                            "serialno", "version", "access", "status", "dsize", "dformat" });

            this.setTableColumnWidths(new int[]
                    { 80, 200, 300, 100, 100, 100, 100, 100, 50, 50, 50, 50, 50, 50 });

            this.setTableColumnTypes(new String[]
                    { "char", "char", "char", "char", "char", "char", "char", "char", "int",
                            "char", "char", "char", "int", "char" });
        }
        // Allows several rows to be selected, though modify and create work from getSelectedRow.
        this.getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    }

    public void setTableColor()
    {
        // One renderer instance paints every cell of the column, so both branches must set both
        // colours; otherwise a deleted row's yellow would carry over to later cells.
        DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer()
        {

            @Override
            public void setValue(Object value)
            {
                if ("deleted".equalsIgnoreCase(value.toString()))
                {
                    setBackground(Color.YELLOW);
                    setForeground(Color.BLUE);
                } else
                {
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                }
                super.setValue(value);
            }

        };
        // Looked up by header text; both column sets in setCustomData include 状态.
        TableColumn col = this.getCurrTable().getColumn("状态");
        col.setCellRenderer(colorRenderer);

        this.getCurrTable().repaint();
    }

    /**
     * 设置节点信息
     *
     * @param percnode
     */
    public void setPercNode(JSONObject percnode, boolean isCurrent)
    {
        // Create, modify and user-label all read this node; isCurrent picks dialog type 1 or 2 in
        // modify and gates the label dialog.
        this.m_percnode = percnode;
        this.m_isCurrent = isCurrent;
    }

    /**
     * 各functionNode执行刷新
     *
     */
    public void refurbishView()
    {
        // Only the recycle-bin view reloads here; in other modes this method does nothing. The
        // query asks the service for rows whose status is deleted, and any error is shown as a
        // warning rather than thrown.
        if (m_isReclaim)
        {
            try
            {
                JSONObject cond = new JSONObject();
                cond.put("condition", "status='deleted'");

                JSONArray params = (JSONArray) Service.execute("PIPSAccessService.lookISLists", cond);
                setDataToTable(params);
            } catch (Exception ex)
            {
                OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
            }
        }
    }

    /**
     * 执行完操作后回退到父节点刷新时要使用
     *
     * @param frame
     */
    public void setPercMainFrame(PercMainFrame frame)
    {
        this.m_frame = frame;
    }

    // 创建：新建信息片段窗口，传入节点信息
    public void openAddWindow()
    {
        // The presence of an access key in the node is the only gate for creation; without a node,
        // only the warning appears.
        if (this.m_percnode != null && m_percnode.has("access"))
        {
            int iselect = this.getMgtTable().getSelectedRow();

            InfosnippetConfDlg dlg = new InfosnippetConfDlg("信息片段", this.m_percnode, null);
            // Type 0 is used only on this create path; modify uses 1 or 2.
            dlg.setDlgType(0);
            dlg.showView();
            if (dlg.isOpertionOk())
            {
                if (this.m_frame != null)
                {
                    // Asks the main frame to reselect node 1 so the list is rebuilt after the
                    // change.
                    this.m_frame.setNodeSelected(1);
                }
                // Moves the selection one row past the previous one; if nothing was selected and
                // getSelectedRow gave -1, this selects row 0.
                this.setSelectedRow(iselect + 1);
            }

        } else
        {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "仅仅主感知结构二级顶点下才能创建信息片段！");
        }
    }

    // 修改：取选中记录，打开修改窗口
    public void openModifyWindow()
    {
        // In recycle-bin mode, modify does nothing.
        if (!m_isReclaim)
        {
            JSONObject data = getSeletedDataFromGui();
            if (data == null)
            {
                OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个信息片段进行修改！");
                return;
            } else if (!data.has("access"))
            {
                return;
            }
            // This is only a warning; editing still goes ahead for access-controlled snippets.
            if (data.optBoolean("access"))
            {
                OriPrintf.OPTION_WARNING_MESSAGE(this, "该信息片段需要进行访问控制！");
            }
            int iselect = this.getMgtTable().getSelectedRow();
            InfosnippetConfDlg dlg = new InfosnippetConfDlg("信息片段", this.m_percnode, data);
            if (m_isCurrent)
            {
                dlg.setDlgType(1);
            } else
            {
                dlg.setDlgType(2);
            }
            dlg.showView();
            if (dlg.isOpertionOk())
            {
                if (this.m_frame != null)
                {
                    this.m_frame.setNodeSelected(1);
                }
                // Reselects the same index, since a modify does not shift rows.
                this.setSelectedRow(iselect);
            }
        }
    }

    /**
     * 当前视图修改弹出修改视图，回收站视图弹出属性视图
     */
    @Override
    public void openPropertyWindow()
    {
        if (!m_isReclaim)
        {
            openModifyWindow();
        } else
        {
            super.openPropertyWindow();
        }
    }

    public JToolBar getOtherToolBar()
    {

        // Toolbar order: record count, search field, search button, separator, label and new (not
        // in search mode), modify or recover, then delete, which always appears.
        JToolBar otherbar = new JToolBar();
        //对工具栏进行再处理
        FlowLayout fLy = new FlowLayout();
        fLy.setVgap(4);
        fLy.setHgap(2);
        fLy.setAlignment(FlowLayout.LEFT);
        otherbar.setLayout(fLy);
        otherbar.add(m_txtRecordnum);
        // Minimum and preferred sizes are both set so FlowLayout keeps these fields at a fixed
        // width.
        m_txtRecordnum.setMinimumSize(new Dimension(60, 24));
        m_txtRecordnum.setPreferredSize(new Dimension(60, 24));

        m_txtSearch.setMinimumSize(new Dimension(120, 24));
        m_txtSearch.setPreferredSize(new Dimension(120, 24));
        otherbar.add(m_txtSearch);

        OriButton m_btnSearch = new OriButton("查找");//查找
        m_btnSearch.setActionCommand("searchdata");//查找
        m_btnSearch.addActionListener(this);
        otherbar.add(m_btnSearch);//查找

        otherbar.addSeparator();
        if (!m_isSearch)
        {
            OriButton m_btnInsert1 = new OriButton("标签");
            m_btnInsert1.addActionListener(this);
            m_btnInsert1.setActionCommand(USERLABEL_COMMAND);
            // Label, new, modify and delete are registered as key functions; search and recover
            // are not.
            this.AddKeyFunction(USERLABEL_COMMAND);
            otherbar.add(m_btnInsert1);

            OriButton m_btnInsert = new OriButton("新建(I)");
            m_btnInsert.addActionListener(this);
            m_btnInsert.setActionCommand("insert_command");
            this.AddKeyFunction("insert_command");
            otherbar.add(m_btnInsert);

        }
        if (!m_isReclaim)
        {
            OriButton m_btnUpdate = new OriButton("修改(M)");
            m_btnUpdate.addActionListener(this);
            m_btnUpdate.setActionCommand("update_command");
            otherbar.add(m_btnUpdate);
            this.AddKeyFunction("update_command");
        } else
        {
            //工具栏添加恢复按钮
            OriButton recoverbtn = new OriButton("恢复");
            recoverbtn.setActionCommand("recoverdata");
            recoverbtn.addActionListener(this);
            otherbar.add(recoverbtn);
        }

        OriButton m_btnDelete = new OriButton("删除(D)");
        m_btnDelete.addActionListener(this);
        m_btnDelete.setActionCommand("delete_command");
        otherbar.add(m_btnDelete);
        this.AddKeyFunction("delete_command");

        return otherbar;
    }

    public void setRecordNumber(String num)
    {
        m_txtRecordnum.setText(num);
    }

    @Override
    public boolean CustomActionCommand(String cmd)
    {
        // The superclass gets the command first; if it handles it, nothing below runs.
        if (super.CustomActionCommand(cmd))
        {
            return true;
        }
        if (cmd.equalsIgnoreCase(USERLABEL_COMMAND))
        {
            try
            {
                // Opens only for a current view whose node has an access key; otherwise the
                // command does nothing. The refresh after OK reloads rows only in recycle-bin
                // mode.
                if (m_percnode != null && m_percnode.has("access") && m_isCurrent)
                {
                    PIPSUserLabelConfDlg dlg = new PIPSUserLabelConfDlg("用户自定义标签", m_percnode);
                    dlg.showView();
                    if (dlg.isOperationOk)
                    {
                        this.refurbishView();
                    }
                }

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (cmd.equalsIgnoreCase("recoverdata"))
        {
            try
            {
                // Only rows whose status is deleted (case-insensitive) are recovered; any other
                // row returns true with nothing done.
                JSONObject obj = getSeletedDataFromGui();
                if (!obj.optString("status").equalsIgnoreCase("deleted"))
                {
                    return true;
                } else if (OriPrintf.OPTION_QUESTION(this,
                        "确认恢复<" + obj.optString("localtitle") + ">吗？"))
                {
                    // The whole selected row object is passed to the restore service, not just its
                    // id.
                    Service.execute("PIPSAccessService.restoreInfoSnippet", obj);
                    OriPrintf.OPTION_WARNING_MESSAGE(this,
                            "<" + obj.optString("localtitle") + "> 恢复成功！");
                    refurbishView();// 在当前视图中刷新数据
                } else
                {
                    // Declining the confirmation returns false; an exception is printed and then
                    // falls through to the final true.
                    return false;
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Reached for any command not handled above as well, so every unknown command also reports
        // true.
        return true;
    }

    /* 删除信息片段前调用函数 */
    public boolean beforeRemoveSelectedRow(JSONObject obj)
    {
        // Returning false stops the removal: no row given, a declined confirmation or a failing
        // service call.
        try
        {
            if (obj == null)
            {
                return false;
            }
            if (!OriPrintf.OPTION_QUESTION(this, "确认删除<" + obj.optString("localtitle") + ">吗？"))
            {
                return false;
            }
            JSONObject cond = new JSONObject();
            // Only the row's id, as a string, is sent to the delete service.
            cond.put("id", obj.optString("id"));
            Service.execute("PIPSAccessService.deleteInfoSnippet", cond);

        } catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

}
