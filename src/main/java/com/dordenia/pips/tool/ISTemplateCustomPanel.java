/*
 * Manages the list of information-fragment formats. refurbishView loads each
 * config/istemplate/is_*.xml file into the shared table and tags each with its source path. The
 * add and modify dialogs edit rows and reject a name that another row already uses. saveDatas and
 * saveASDatas write each selected row back as a standalone XML document built from dbname and
 * collname. exportDatasToExcel gives ExcelWriter header, field and type arrays for the main table
 * and for each nested column, then writes the selected rows to an .xls file.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.ExcelWriter;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriExtFileFilter;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.FormatXml;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

import org.dom4j.Element;

public class ISTemplateCustomPanel extends OriMgtPanel {

    /**
     * Files found by the last refurbishView scan; stays null until that method runs.
     */
    File[] tplfiles = null;
    /**
     * Along with collname, names the XML wrapper used when saving: the root element is created
     * from "database" and this value, and each row becomes a child element named by collname.
     */
    String dbname   = "pips_overtp";
    String collname = "istemplate";

    public ISTemplateCustomPanel() {
    	try {
            
            // The panel name is set before start(), and getName() is reused later as the
            // main-sheet key in the Excel export.
            setName("信息片段格式");

			start(); 
		} catch (Exception ex) {
    		OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

    @Override
    public void setCustomData() {
        
        // The display headers and the DB field names below are matched by position, so any
        // reordering must be done in both arrays.
        setTableColumn(new String[]{ "微观结构名", "格式名称", "版本", "个体属性", 
                                    "主体结构", "内容标注", "关联关系", "使用记录", 
                                    "游历记录", "共享记录"});

        setTableColumn_DB(new String[]{ "basename", "name", "ver", "property", 
                 "mainstruct", "annotation", "relation", "userecord", 
                 "travelrecord", "sharerecord"});

        setTableColumnWidths(new int[]{100, 100, 50, 200, 200, 200, 120, 120, 120, 120, 120});

        getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
    }

    @Override
	public void openAddWindow() {

		// Opens an empty dialog; the row is only added if the user confirms and the "name" is not
		// already in the table.
		ISTemplateCustomConfigDlg dlg = new ISTemplateCustomConfigDlg(
				"信息片段格式");
		dlg.showView();

		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			int idx = getIndex("name", name);
			// When the name already exists, the existing row is selected so the user can see the
			// clash, and nothing is added.
			if (idx >= 0) {
				setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this, name+" 信息片段格式已经存在！请修改。");
				return;
			}

			// The row count is read before adding, so it equals the index the appended row will
			// get: with 3 rows and no selection, the new row lands at index 3.
			int count = getMgtTable().getRowCount();
			idx = getMgtTable().getSelectedRow();
			// With a selection, the new row goes right after the selected one; insertDataToTable
			// takes an array, so the single object is wrapped in one.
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
			OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个信息片段格式进行修改！");
			return;
		}

		// The selected index is taken before the dialog opens, so the result can be compared with
		// it and the same row reselected afterward.
		int iselect = getMgtTable().getSelectedRow();

		ISTemplateCustomConfigDlg dlg = new ISTemplateCustomConfigDlg(
				"信息片段格式");
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();

		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			int idx = getIndex("name", name);
			// A match on the row being edited is allowed, so saving without renaming (or renaming
			// to its own name) passes; only a clash with a different row is rejected.
			if (idx >= 0 && idx != iselect) {
				OriPrintf.OPTION_WARNING_MESSAGE(this, name+" 信息片段格式已经存在！请重新修改。");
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

		// Viewing properties opens the same editable dialog as modifying.
		openModifyWindow();
	}

    @Override
    public void refurbishView() {
       
        try {
            // Only files named is_*.xml are picked up, which is the same pattern saveDatas uses
            // when it builds default file names.
            tplfiles = FileUtils.getFiles("config/istemplate", "is_*.xml");
            
            //清空表格
            setDataToTable(null); 
    
            String data = ""; String m_filename = "";
            JSONArray datas = null;
            // The null check sits in the loop condition, so no matching files simply leaves the
            // table empty.
            for (int i=0; tplfiles!=null && i<tplfiles.length; i++) {
                m_filename = tplfiles[i].getAbsolutePath();
                data  = FileUtils.getDataFromFile(m_filename);
                // Unreadable files are skipped; files that fail to parse are logged and skipped,
                // so one bad file does not stop the others loading.
                if (data == null) {
                    continue;
                }
                datas = Utils.getJSONArrayFromElements(data);
                if (datas == null) {
                    OriLog.getLogger(getClass()).error("解析 "+tplfiles[i].getAbsolutePath()+" 数据失败！");
                    continue;
                }
                // Only the first parsed object gets the source path, which later lets saveDatas
                // write back to the same file.
                datas.getJSONObject(0).put("filename", m_filename);
                appendDataToTable(datas);
            }
        
        } catch (JSONException ex) {
            
        }

    }

    @Override
    public void saveDatas() {

        // Handles every selected row, not just one, with its own success message or logged error.
        JSONArray datas = getSeletedDatasFromGui();
        if (datas == null || datas.length() ==0) {
            OriPrintf.OPTION_SUCCEED(this, "请选择一个或多个信息片段格式进行单独保存！");
            return;
        } 
        
        String filename = "";
        JSONObject data = null;

        for (int i=0; i<datas.length(); i++) {
            data = datas.optJSONObject(i);
            if (data == null) {
                continue;
            }
            filename = data.optString("filename");
            String name = data.optString("name");
            // A row with no recorded path gets a default: name "abc" gives
            // ./config/istemplate/is_abc.xml, which refurbishView will find on the next scan.
            if (filename.length()==0) {
                filename = "./config/istemplate/is_"+name+".xml";
            }
            
            try {
                
                // The check ignores case, so "X.XML" is left as is, while "x" becomes "x.xml".
                if (!filename.toLowerCase().endsWith(".xml")) {
                    filename += ".xml"; 
                }

                Element root = Utils.createElement("database", dbname);
                // The path is taken out before the row becomes XML so it is not written into the
                // file, and put back afterward so the row keeps its target path.
                if (data.has("filename")) {
                    data.remove("filename");
                }
                root.add(data.toElement(collname));
                data.put("filename", filename);

                // The assembled XML string is formatted before it is written to disk.
                String xml = new FormatXml().print(root.asXML());
                FileUtils.setDataToFile(filename, xml);
                OriPrintf.OPTION_SUCCEED(this, 
                            "信息片段格式<"+name+"> "+"\n"+"成功保存数据到 "+filename+" 文件！");
            
            } catch (Exception e) {
               OriLog.getLogger(getClass()).error(OriLog.logStack(e));
            }
        }
    }

    @Override
    public void saveASDatas() {

        JSONArray datas = getSeletedDatasFromGui();
        if (datas == null || datas.length() ==0) {
            OriPrintf.OPTION_SUCCEED(this, "请选择一个或多个信息片段格式进行单独保存！");
            return;
        }

        // One filter is shared by all the save dialogs opened in the loop below.
        FileFilter imgType = new OriExtFileFilter("XML files", 
                                                    new String[] { ".xml" });          
        JSONObject data = null;
        for (int i=0; i<datas.length(); i++) {
            data = datas.optJSONObject(i);
            if (data == null) {
                continue;
            }

            // Asks for a target file once per selected row; cancelling or giving an empty name
            // skips only that row.
            String filename = getSaveFile(imgType);
            if (filename == null || filename.length()<=0) {
                continue;
            }
            
            try {
                
                if (!filename.toLowerCase().endsWith(".xml")) {
                    filename += ".xml"; 
                }

                Element root = Utils.createElement("database", dbname);
                if (data.has("filename")) {
                    data.remove("filename");
                }
                root.add(data.toElement(collname));
                // The row now points to the chosen file, so a later saveDatas writes there.
                data.put("filename", filename);

                String xml = new FormatXml().print(root.asXML());
                FileUtils.setDataToFile(filename, xml);
                OriPrintf.OPTION_SUCCEED(this, 
                            "信息片段格式<"+datas.getJSONObject(i).optString("name")+
                            "> "+"\n"+"成功保存数据到 "+filename+" 文件！");
            
            } catch (Exception e) {
               OriLog.getLogger(getClass()).error(OriLog.logStack(e));
            }
        }
    }

    @Override
    public void exportDatasToExcel() {
   
        FileFilter filter = new OriExtFileFilter("Excel files", 
                                                    new String[] { ".xls", "*.xlsx" });
       
        // The chooser starts in config/pips under the user directory and accepts files only.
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
                // Any name not ending in .xls gets that suffix appended, so "report" becomes
                // "report.xls".
                if (!str.toLowerCase().endsWith(".xls")) {
                    str += ".xls";    
                }
            
                ExcelWriter writer = new ExcelWriter(str);
                // The main sheet is keyed by the panel name; the other keys match DB column names
                // from setCustomData, and in each key the header and field arrays line up by
                // position.
                writer.m_headers.put(getName(), getTableColumn());
                writer.m_fields.put(getName(), getTableColumn_DB());
                writer.m_types.put(getName(), getTableColumnTypes());
                //ISOBJ个体基础属性
                writer.m_headers.put("property", 
                                new String[] {"属性域", "字段名", "有效性", "列表项", 
                                                "字段显示名", "字段数据名", 
                                                "赋值方式", "赋值规则", "赋值来源", "数据类型"});
                writer.m_fields.put("property", 
                                new String[] { "domain", "name", "valid","islist",
                                               "sname", "dname", "valmethod", 
                                               "valrule", "valtype", "dtype" });   
                //主体结构    
                writer.m_headers.put("mainstruct", 
                                new String[] {"字段名", "字段显示名", "字段数据名", 
                                               "归属字段", "标注要素", "数据类型",
                                               "数据格式", "数据样式", "数据赋值", 
                                               "数据标注", "数据约束", "数据大小"});
                writer.m_fields.put("mainstruct", 
                                new String[] { "name",  "sname", "dname", "path", 
                                               "annotype", "dtype", "dformat", "dstyle",
                                               "dinit", "danno", "pattern", "dsize" });    
                // Types are only set for some keys; here the last entry, dsize, is marked "int"
                // and every other field is "char".
                writer.m_types.put("mainstruct", 
                                new String[] { "char",  "char", "char", "char", 
                                               "char", "char", "char", "char",
                                               "char", "char", "char", "int" });           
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
                // Flushing comes before close so the workbook reaches the file; any failure is
                // logged and no success message is shown.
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
