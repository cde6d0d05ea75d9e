/*
 * Manages the list of base microstructure templates for information fragments. The data source is
 * given to setInfo before start(). The add and modify dialogs edit rows and reject a name that
 * another row already uses, and any selected row is placed next to the selection.
 * exportDatasToExcel passes ExcelWriter column headers, field names and types for the main table
 * and for each nested column, then writes the selected rows to an .xls file.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.ExcelWriter;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriExtFileFilter;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

public class ISTemplateDefinePanel extends OriMgtPanel {

    public ISTemplateDefinePanel() {
    	try {
            
            setName("信息片段微观结构");
            // The source path and the two names must be set before start() is called.
            setInfo("./config/pips/istemplatebase.xml", "pips_sys", 
                                "ISTemplateBase");

			start(); 
		} catch (Exception ex) {
    		OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

    @Override
    public void setCustomData() {
        
        // The headers and DB field names match by position; unlike the format panel, this table
        // has no basename or mainstruct column.
        setTableColumn(new String[]{ "模板名称", "版本", "个体属性", "内容标注", 
                                    "使用记录", "共享记录", "游历记录", "关联关系"});

        setTableColumn_DB(new String[]{ "name", "ver", "property", 
                        "annotation", "userecord", "sharerecord",
                        "travelrecord", "relation"});

        setTableColumnWidths(new int[]{100, 50, 200, 200, 200, 200, 200, 200});

        getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
    }

    @Override
	public void openAddWindow() {

		ISTemplateDefineConfigDlg dlg = new ISTemplateDefineConfigDlg(
				"信息片段微观结构");
		dlg.showView();

		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			// If the name is already present, that row is selected and the user is warned; nothing
			// is inserted.
			int idx = getIndex("name", name);
			if (idx >= 0) {
				setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this, name+" 信息片段微观结构已经存在！请修改。");
				return;
			}

			// The count taken before adding is the index of a newly appended row, and a selected
			// row puts the new one right after it.
			int count = getMgtTable().getRowCount();
			idx = getMgtTable().getSelectedRow();
			if (idx != -1) {
				JSONArray datas = new JSONArray();
				datas.put(newdata);
				insertDataToTable(datas, idx + 1);
				setSelectedRow(idx + 1);

			} else {
				addTableRow(newdata);
				setSelectedRow(count);
			}
		}

	}

    @Override
	public void openModifyWindow() {

		JSONObject data = getSeletedDataFromGui();
		if (data == null) {
			OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个信息片段微观结构进行修改！");
			return;
		}

		// The selection is saved first so a match on the edited row itself is not treated as a
		// duplicate, and that row can be reselected.
		int iselect = getMgtTable().getSelectedRow();

		ISTemplateDefineConfigDlg dlg = new ISTemplateDefineConfigDlg(
				"信息片段微观结构");
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();

		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			int idx = getIndex("name", name);
			// With rows "a" and "b", editing "a" into "b" is rejected, while keeping "a" goes
			// through.
			if (idx >= 0 && idx != iselect) {
				OriPrintf.OPTION_WARNING_MESSAGE(this, name+" 信息片段基础模板已经存在！请重新修改。");
				return;
			}

			JSONArray datas = new JSONArray();
			datas.put(newdata);
			updateSelectedTableRow(datas);
			setSelectedRow(iselect);
		}
	}

    @Override
	public void openPropertyWindow() {

		// Viewing properties reuses the modify dialog.
		openModifyWindow();
	}

    @Override
    public void exportDatasToExcel() {
   
        FileFilter filter = new OriExtFileFilter("Excel files", 
                                                    new String[] { ".xls", "*.xlsx" });
       
        JFileChooser chooser = new JFileChooser(Utils.USER_DIR+Utils.FILE_SEPARATOR+
                                                    "config"+Utils.FILE_SEPARATOR+"pips"); 
    
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        
        chooser.setDialogTitle("选择EXCEL文件");
        
        if(filter!=null) {  
            chooser.addChoosableFileFilter(filter);
        }  

        int option = chooser.showDialog(null, "导出");
        if( option == JFileChooser.APPROVE_OPTION ){
            File file = chooser.getSelectedFile();
            String str = file.getAbsolutePath();
            
            if (str==null || str.length()<=0) {
                return; 
            }
            
            try {
                // The suffix test ignores case; any other name gets .xls appended, so "out"
                // becomes "out.xls".
                if (!str.toLowerCase().endsWith(".xls")) {
                    str += ".xls";    
                }
            
                ExcelWriter writer = new ExcelWriter(str);
                // The main sheet is keyed by the panel name, and the nested keys match the DB
                // columns from setCustomData.
                writer.m_headers.put(getName(), getTableColumn());
                writer.m_fields.put(getName(), getTableColumn_DB());
                writer.m_types.put(getName(), getTableColumnTypes());
                //ISOBJ个体基础属性
                writer.m_headers.put("property", 
                                new String[] {"属性域", "字段名", "字段显示名", "赋值来源", "字段数据名", "数据类型"});
                writer.m_fields.put("property", 
                                new String[] { "domain", "name", "sname", "valtype", "dname", "dtype" });
                //标注要素
                writer.m_headers.put("annotation", new String[] {"标注要素", "标注类型", "标注内容"}); 
                writer.m_fields.put("annotation", new String[] { "name", "type", "val" });
                //关联属性   
                writer.m_headers.put("relation", 
                                new String[] {"关联类型", "有效性", 
                                                "关联度", "赋值类型", "赋值规则"});
                writer.m_fields.put("relation", 
                                new String[] { "type", "valid", "grade", 
                                               "valtype", "valrule" }); 
                // Only the relation sub-table gets explicit types, with grade marked "int".
                writer.m_types.put("relation", new String[] { "char", "char", "int",
                                                    "char", "char"});                                               
                //使用记录
                writer.m_headers.put("userecord", 
                                new String[] {"字段名", "字段显示名","字段数据名", "数据类型"});
                writer.m_fields.put("userecord", 
                                new String[] { "name",  "sname", "dname", "dtype" });     
               //共享记录
                writer.m_headers.put("sharerecord", 
                                new String[] {"字段名", "字段显示名","字段数据名", "数据类型"});
                writer.m_fields.put("sharerecord", 
                                new String[] { "name",  "sname", "dname", "dtype" });
                //游历记录    
                writer.m_headers.put("travelrecord", 
                                new String[] {"字段名", "字段显示名","字段数据名", "数据类型"});
                writer.m_fields.put("travelrecord", 
                                new String[] { "name",  "sname", "dname", "dtype" });
                //写数据
                writer.writeDatas(getSeletedDatasFromGui(), getName(), 0, null);
                writer.flush();
                writer.close();
                writer = null;
            
                OriPrintf.OPTION_SUCCEED(this, "数据导出到 \n"+str+" 文件！");    
            
            
            } catch(Exception ex) {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }

        }
    
    }


}
