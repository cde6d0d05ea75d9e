/*
 * Shows perception-structure templates as an editable table and keeps the shared
 * PipsTemplateConfigDlg in step with it. Editing a row opens PercStructConfigDlg. On confirmation
 * the row is replaced and the node is inserted into the config. Each sub-vertex listed under
 * nodeconfig then becomes or updates its own row, with a derived name, priority and modelname.
 * Removing rows deletes their nodes from the config, an Excel import rebuilds the config's nodes
 * from the imported rows, and export describes the nested nodeconfig and concept arrays with their
 * own header and field maps.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.ExcelWriter;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriExtFileFilter;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

public class PercStructParamPanel extends OriMgtPanel {

    /**
     * Shared template configuration; edits, removals and imports made on this panel are mirrored
     * into it.
     */
    PipsTemplateConfigDlg config = null;

    public PercStructParamPanel(PipsTemplateConfigDlg config){
        try {
            this.config = config;
            this.setName("感知结构");
            // Errors while building the panel are logged and swallowed, so construction always
            // returns.
            this.start();
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    @Override
    public void setCustomData() {
        // The three column arrays are parallel by index: display title, JSON field name and cell
        // type. For example, column 2 shows field nodeconfig, and priority is the only int column.
        this.setTableColumn(new String[]{"子模板名","顶点名称", "下级顶点","细分概念" ,"不允许列表为空","信息片段模板名",
            "顶点描述","优先级","三级顶点"});
        this.setTableColumn_DB(new String[]{"modelname", "name",  "nodeconfig","concept" ,"notnull","istemplate",
            "desc","priority","label" });
        this.setTableColumnTypes(new String[]{"char", "char",  "char", "char" ,  "char",  "char",
            "char", "int","char" });
        this.setTableColumnWidths(new int[]{100, 100,380, 140, 80, 80,80,80,100});
        this.getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        this.setToolBar(false);
        this.setRefresh(false);
    }


    @Override
    public void openAddWindow() {
        // There is no blank add form: adding selects the first row and edits it through the modify
        // dialog.
        this.setSelectedRow(0);
        this.openModifyWindow();
    }

    @Override
    public void openModifyWindow() {
        JSONObject data =this.getSeletedDataFromGui();
        if(data == null){
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个感知结构模板进行修改！");
            return;
        }
        // The row index is captured before the dialog runs, so the edited row can be updated and
        // reselected afterwards, even after processPercNode has added rows.
        int iselect = this.getMgtTable().getSelectedRow();

        PercStructConfigDlg dlg = new PercStructConfigDlg("感知结构模板",data,config);
        dlg.setDlgType(1);
        dlg.showView();
        if(dlg.isOpertionOk()){
            JSONObject newdata = (JSONObject)dlg.getGuiData();
            this.getTableModel().updateRow(iselect, newdata);
            config.insertNode(newdata);
            // The parent name and priority come from the pre-edit data, while the sub-vertices
            // come from the edited data.
            processPercNode(newdata, data);
            this.setSelectedRow(iselect);

        }else{
            // On cancel the original sub-vertices are still processed, so their derived rows are
            // created or merged even when nothing changed.
            processPercNode(data, data);
        }
    }

    private void processPercNode(JSONObject newdata,JSONObject data){
        // The parent's name and pre-edit priority decide each child's name prefix, priority and
        // modelname.
        String fathername = data.optString("name");
        int fatherproperty = data.optInt("priority");
        JSONArray nodes = newdata.optJSONArray("nodeconfig");
        for(int i = 0;nodes !=null && i <nodes.length();i++){
            JSONObject node = nodes.optJSONObject(i);
            if(node == null){
                continue;
            }
            String oldname = node.optString("oldname");
            String newname = node.optString("name");
            //顶点改名时同步更新顶点名称
            if(oldname.length() > 0){
                // Under a parent with priority above 0, names carry a 'parent-' prefix, so the
                // rename must use the prefixed forms; for example, parent P renaming a to b calls
                // updatePercNodeName('P-a', 'P-b').
                if(fatherproperty > 0){
                    oldname = fathername + "-"+ oldname;
                    newname = fathername + "-"+ newname;
                }
                config.updatePercNodeName(oldname, newname);
            }
            //修改之间后的节点信息
            node.remove("oldname");
            try {
                // oldname has just been removed, so it is not copied into the row object built
                // from the node's element form.
                JSONObject obj = new JSONObject(node.toElement("node"));
                String property = obj.optString("property");
                String covertype = obj.optString("covertype");
                // Priority is the parent's plus one, plus 10 for property "辅" and plus 10 more for
                // covertype "部分". For example, a parent of priority 1 with a "辅" child gives 12,
                // and adding "部分" cover gives 22.
                int priority = (fatherproperty + 1);
                if(property.equals("辅")){
                    priority += 10;
                }
                if(covertype.equals("部分")){
                    priority += 10;
                }

                String name = node.optString("name");
                //记录之间的所属关系
                if(fatherproperty > 0){
                    name = fathername+"-"+name;
                }
                obj.put("name", name);
                obj.put("priority",priority);
                obj.put("type","perctemplate");
                // Only a priority of exactly 12 forces notnull, for example a "辅" child of a
                // priority-1 parent, or a plain child of a priority-11 parent.
                if(priority == 12){
                    obj.put("notnull", true);
                }


                // The last digit of the priority picks the sub-template. A 1 names it after the
                // vertex itself, a 2 after the parent, and a 3 after the part of the parent name
                // before its first '-'. Other digits set no modelname.
                switch(priority%10){
                    case 1:
                        obj.put("modelname", "感知根-"+ name);
                        break;
                    case 2:
                        obj.put("modelname", "感知结构一级顶点-"+ fathername);
                        break;
                    case 3:
                        obj.put("modelname", "感知结构二级级顶点-"+ fathername.substring(0, fathername.indexOf("-")));
                        break;

                }
                // Rows are keyed by the prefixed name: a new name adds a row, and an existing one
                // has the derived fields appended into its stored object instead of getting a
                // duplicate row.
                int idx = this.getIndex("name", name);
                if(idx == -1){
                    this.addTableRow(obj);
                }else{
                    JSONObject oldval = this.getTableModel().getRowValue(idx);
                    oldval.append(obj);
                }
            } catch (JSONException ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    @Override
    public void afterRemoveSelectedRow(JSONObject obj) {
        // Keeps the config in step with rows removed from the table.
        config.deleteNode(obj);

    }

    @Override
    public void openPropertyWindow() {
        openModifyWindow();
    }

    @Override
    public void exportDatasToExcel() {
        FileFilter filter = new OriExtFileFilter("Excel files", new String[]{".xls", "*.xlsx"});
        JFileChooser chooser = new JFileChooser(Utils.USER_DIR + Utils.FILE_SEPARATOR + "config" + Utils.FILE_SEPARATOR + "pips");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("选择EXCEL文件");
        if (filter != null) {
            chooser.addChoosableFileFilter(filter);
        }
        // Anything other than approval in the chooser exports nothing.
        if (chooser.showDialog(null, "导出") == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            String fileName = file.getAbsolutePath();
            if (fileName != null && fileName.length() > 0) {
                try {

                    // Any name not ending in .xls gets .xls appended, so 'perc' becomes
                    // 'perc.xls'.
                    if (!fileName.toLowerCase().endsWith(".xls")) {
                        fileName += ".xls";
                    }
                    ExcelWriter writer = new ExcelWriter(fileName);
                    // The maps are keyed by sheet or field name. The panel name describes the
                    // top-level rows, and the nodeconfig and concept keys describe the arrays
                    // nested in those fields. concept gets headers and fields but no types.
                    writer.m_headers.put(this.getName(), this.getTableColumn());
                    writer.m_fields.put(this.getName(), this.getTableColumn_DB());
                    writer.m_types.put(this.getName(), this.getTableColumnTypes());

                    writer.m_headers.put("nodeconfig", new String[]{"顶点名称", "顶点高度", "顶点属性", "覆盖范围", "顶点分类","连接","访问"});
                    writer.m_fields.put("nodeconfig", new String[]{"name", "height", "property", "covertype", "percclazz","connect","access"});
                    writer.m_types.put("nodeconfig", new String[]{"char", "int", "char", "char", "char","char","char"});

                    writer.m_headers.put("concept", new String[]{"主概念","细分概念"});
                    writer.m_fields.put("concept", new String[]{"main","sub"});
                    writer.writeDatas(this.getTableModel().getAllValues(), this.getName(), 0, null);
                    writer.flush();
                    writer.close();
                    writer = null;
                    OriPrintf.OPTION_SUCCEED(this, "数据导出到 \n" + fileName + " 文件！");
                } catch (Exception ex) {
                    // Write failures are only logged; no error message is shown to the user.
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                }
            }
        }

    }

    @Override
    public void importDatasFromExcel() {
        super.importDatasFromExcel();
        // After the base import loads the table, the config's caches are cleared and refilled row
        // by row so they match the imported data.
        this.config.clearCaches();
        JSONArray datas = this.getTableModel().getAllValues();
        for(int i = 0;datas != null && i < datas.length();i++){
            this.config.insertNode(datas.optJSONObject(i));
        }
    }



}
