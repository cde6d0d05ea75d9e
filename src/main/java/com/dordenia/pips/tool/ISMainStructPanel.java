/*
 * Shows and edits a table of main-structure field rows, each a JSON object keyed by the twelve
 * column names set in setCustomData. Rows arrive in two ways. The toolbar's batch button opens a
 * field picker and appends the chosen entries with path, annotype, dformat and dstyle blanked. The
 * add and modify windows open ISMainStructConfigDlg with a dropdown built from the current rows
 * and the annotations checked in the parent dialog. setFather must be called before those dialogs
 * can offer any annotation beyond the leading empty one, and while isselected is true neither
 * window opens.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

public class ISMainStructPanel extends OriMgtPanel
{
    JSONObject m_base = null;
    boolean isselected = false;         // 是向基本信息、扩展信息等选择字段的模式：默认为false
    /**
     * Parent dialog whose checked annotation list feeds getSelectedAnnotations; while it is null,
     * that list holds only its empty first entry.
     */
    ISTemplateCustomConfigDlg config = null;


    // 信息片段格式-主体结构字段标注基础数据
    public ISMainStructPanel()
    {
        try
        {
            this.setName("信息片段格式-主体结构");
        }
        catch(Exception e)
        {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
    }

    public void setSelected(boolean isselect)
    {
        isselected = isselect;
    }

    /**
     * Adds a batch-select button to the inherited toolbar; this panel listens for its command
     * string "selectdata", which ends up in CustomActionCommand.
     */
    public JToolBar getOtherToolBar()
    {
        JToolBar otherbar = super.getOtherToolBar();

        otherbar.addSeparator();
        OriButton selectbtn = new OriButton("批量选择");
        selectbtn.setActionCommand("selectdata");
        selectbtn.addActionListener(this);
        otherbar.add(selectbtn);

        return otherbar;
    }

    /**
     * Handles only "selectdata", matched without regard to case, and returns false on every path.
     */
    public boolean CustomActionCommand(String command)
    {
        if (command.equalsIgnoreCase("selectdata"))
        {
            // 从字典库中批量选择标注元素
            SelectPIPSFieldConfigDlg selectdlg = new SelectPIPSFieldConfigDlg("选择主体结构字段");

            selectdlg.setDlgType(3);
            selectdlg.showView();
            if (selectdlg.isOpertionOk())
            {
                JSONObject obj = (JSONObject)selectdlg.getGuiData();
                JSONArray selectvals = obj.optJSONArray("selectval");               // [{name:'',sname:'',dformat:'',dstyle:''},]，构造为信息片段主体结构中的字段名、显示名，其他为空
                for (int i=0; selectvals!=null&&i<selectvals.length(); i++)
                {
                    try
                    {
                        JSONObject obj1 = selectvals.optJSONObject(i);

                        // Picked entries are kept for their name and sname, and the other keys are
                        // blanked; a failed put is ignored and the loop moves on to the next
                        // entry.
                        obj1.put("path","");
                        obj1.put("annotype","");
                        obj1.put("dformat","");
                        obj1.put("dstyle","");
                    }
                    catch (JSONException e)
                    {
                    }
                }
                appendDataToTable(selectvals);
            }
            selectdlg = null;

            return false;
        }
        return false;
    }

    /**
     * Display names, JSON keys, widths and types are matched by position, so the four arrays must
     * keep the same length and order; only the last column, dsize, is typed int.
     */
    public void setCustomData()
    {
        setTableColumn(new String[]{"字段名","字段显示名","字段数据名","归属字段","标注要素","数据类型","数据格式","数据样式","数据赋值","数据标注","数据约束","数据大小"});
        setTableColumn_DB(new String[]{"name","sname","dname","path","annotype","dtype","dformat","dstyle","dinit","danno","pattern","dsize"});
        setTableColumnWidths(new int[]{150,100,100,100,70,70,100,70,70,70,70,70});
        setTableColumnTypes(new String[]{"char","char","char","char","char","char","char","char","char","char","char","int"});
        getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setRefresh(false);
    }

    // 接口：设置基本数据
    public void setBaseDatas(JSONObject base)
    {
        m_base = base;
    }

    // 接口：给子视图对象设置父视图对象
    public void setFather(ISTemplateCustomConfigDlg config)
    {
        this.config = config;
    }

    /**
     * Builds the choices for the config dialog's parent-field dropdown: an empty first item, then
     * one item per table row, named by its sname, with a dotted path. A row with sname "Title",
     * dname "title" and path "doc" gives name "Title" and path "doc.title"; with an empty path the
     * path is just "title". Any exception ends the loop and returns what was built so far.
     */
    private JSONArray getFields()
    {
        JSONArray fatherfields = getTableModel().getAllValues();
        JSONArray fields = new JSONArray();
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("name","");                 // 下拉选项时第一项为空
            obj.put("path","");
            fields.put(obj);
            for (int i=0; fatherfields!=null&&i<fatherfields.length(); i++)
            {
                obj = new JSONObject();
                String sname = fatherfields.getJSONObject(i).optString("sname");
                String dname = fatherfields.getJSONObject(i).optString("dname");
                String path = fatherfields.getJSONObject(i).optString("path");

                obj.put("name",sname);
                if(path.length() > 0) obj.put("path",path+"."+dname);       // 组织路径
                else obj.put("path",dname);
                fields.put(obj);
            }
        } catch (Exception e)
        {
        }

        return fields;
    }

    /**
     * Items are taken from the parent's list model at each checked index; a JSONException returns
     * the entries gathered up to that point.
     */
    private JSONArray getSelectedAnnotations()
    {
        // 第一项为空，其后为父窗口中勾选的标注
        JSONArray annos = new JSONArray();
        try
        {
            JSONObject obj = new JSONObject();

            obj.put("name","");
            annos.put(obj);

            if(config != null)
            {
                int[] idxs = config.m_annotationlist.getCheckedIndices();
                for (int i=0; idxs!=null&&i<idxs.length; i++)
                {
                    annos.put(config.m_annotationlist.getListModel().getItem(idxs[i]));
                }
            }
        } catch (JSONException e)
        {
        }
        return annos;
    }

    public void openModifyWindow()
    {
        if(isselected == true) return;          // 在获取数据时，不必打修改窗口

        JSONObject data = getSeletedDataFromGui();
        if (data == null)
        {
            OriPrintf.OPTION_WARNING_MESSAGE(this,"请选择一个信息片段格式-主体结构进行修改！");
            return;
        }

        // The row index is read before the dialog opens so that the same row can be selected again
        // after updateSelectedTableRow replaces its data.
        int iselect = getMgtTable().getSelectedRow();
        ISMainStructConfigDlg dlg = new ISMainStructConfigDlg("信息片段格式-主体结构",getFields(),getSelectedAnnotations());

        dlg.setDlgType(1);
        dlg.setDataToGui(data);
        dlg.showView();
        if (dlg.isOpertionOk())
        {
            JSONObject newdata = (JSONObject) dlg.getGuiData();
            JSONArray datas = new JSONArray();
            datas.put(newdata);
            updateSelectedTableRow(datas);
            setSelectedRow(iselect);
        }
    }

    public void openAddWindow()
    {
        if(isselected == true) return;

        ISMainStructConfigDlg dlg = new ISMainStructConfigDlg("信息片段格式-主体结构",getFields(),getSelectedAnnotations());

        dlg.setDlgType(0);
        dlg.showView();
        if (dlg.isOpertionOk())
        {
            JSONObject newdata = (JSONObject) dlg.getGuiData();
            // The row count is read before the row is added, so it equals the index of an appended
            // row: with 3 rows and none selected, the new row becomes row 3. With row 1 selected,
            // the new row is inserted at 2 and selected there.
            int count = getMgtTable().getRowCount();
            int idx = getMgtTable().getSelectedRow();
            if (idx != -1)
            {
                JSONArray datas = new JSONArray();
                datas.put(newdata);
                insertDataToTable(datas,idx + 1);
                setSelectedRow(idx + 1);
            }
            else
            {
                addTableRow(newdata);
                setSelectedRow(count);
            }
        }
    }

    /**
     * Property view and modify share one path, so this is also skipped while isselected is true.
     */
    public void openPropertyWindow()
    {
        openModifyWindow();
    }
}
