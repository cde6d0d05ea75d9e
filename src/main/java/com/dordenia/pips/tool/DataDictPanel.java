/*
 * A management panel listing data dictionaries with three columns: name, values and description.
 * Add and modify open DataDictConfigDlg. After the dialog is confirmed, its result goes into the
 * table only when no other row has the same name. Property view reuses the modify path. Export
 * writes all rows to an .xls file through ExcelWriter.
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

public class DataDictPanel extends OriMgtPanel
{
	public DataDictPanel()
	{
		 try {  
		      setName("数据字典");
		      // The config file path plus the two names given here are where the panel's rows come
		      // from.
		      setInfo("./config/pips/datadict.xml","pips_sys","datadict");
		      start();
		 } catch (Exception ex) {  
			 OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
	     }  
	}
	
	public void setCustomData()  
	{  
		// These three arrays line up by index: header i, database field i and width i describe the
		// same column.
		setTableColumn(new String[]{"字典名称","字典值","字典描述"});  
		setTableColumn_DB(new String[]{"name","vals","desc"});
		setTableColumnWidths(new int[] {100,1000,200});
		
		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);  
	}  
	
	// 添加数据字典
	public void openAddWindow()
	{
		// An empty father name is passed because a new entry has no name yet. Nothing is added
		// unless the dialog reports success.
		DataDictConfigDlg dlg = new DataDictConfigDlg("数据字典","");  
		dlg.showView();  
		if( dlg.isOpertionOk() == true )  
		{  
			JSONObject newdata = (JSONObject)dlg.getGuiData();  
			String name = newdata.optString("name");  
			// Names must be unique. An existing match is selected and warned about, and the new
			// entry is dropped.
			int idx = getIndex("name", name);
			if( idx >= 0) {
				setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 数据字典已经存在！请修改。");                 
				return;  
			}     

			// The new row goes just below the current selection, or at the end when nothing is
			// selected. With row 3 selected, it is inserted and selected at 4. With no selection
			// and 5 rows, it is appended and selected at index 5.
			int count = getMgtTable().getRowCount(); 
			idx = getMgtTable().getSelectedRow();
			if( idx != -1 ){
				JSONArray datas = new JSONArray();
				datas.put(newdata);
				insertDataToTable(datas,idx+1);
				setSelectedRow(idx+1);
			} else {
				addTableRow(newdata); 
				setSelectedRow(count);
			} 
		}        
	}
	
	// 修改数据字典
	public void openModifyWindow()
	{
		// The selected row's data seeds the dialog. The selected index is remembered so the result
		// replaces that same row.
		JSONObject data = getSeletedDataFromGui();  
		if( data == null ){
			OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个字典进行修改！");                 
			return;  
		}  
		String name = data.optString("name");

		int iselect = getMgtTable().getSelectedRow();		
		DataDictConfigDlg dlg = new DataDictConfigDlg("数据字典",name);  
		dlg.setDlgType(1);  
		dlg.setDataToGui(data);
		
		dlg.showView();  
		if( dlg.isOpertionOk() == true )  
		{  
			JSONObject newdata = (JSONObject)dlg.getGuiData();          
 
			name = newdata.optString("name");
			int idx = getIndex("name", name);
			// A match at the edited row itself is allowed, so saving without renaming passes.
			// Renaming to the name of row 2 while row 5 is edited is refused.
			if( idx >= 0 && idx != iselect) {                 
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 数据字典已经存在！请重新修改。");                 
				return;  
			}     
            
            JSONArray datas = new JSONArray();
            datas.put(newdata);
            updateSelectedTableRow(datas);
			setSelectedRow(iselect);
		}         
	}
	
	// 属性
	public void openPropertyWindow()
	{
		openModifyWindow();
	}
	
	public void exportDatasToExcel(){
		// The filter is only offered in the chooser, so any file name can still be typed.
		FileFilter filter = new OriExtFileFilter("Excel files", new String[] {".xls", "*.xlsx"});  
		
		File file = null;  
		JFileChooser chooser = new JFileChooser(Utils.USER_DIR+Utils.FILE_SEPARATOR+"config"+Utils.FILE_SEPARATOR+"pips");  
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);  
		chooser.setDialogTitle("选择EXCEL文件");  
		
		if (filter != null)  
			chooser.addChoosableFileFilter(filter);  
		
		if (chooser.showDialog(null, "选择") != JFileChooser.APPROVE_OPTION)  
			return;  
		
		file = chooser.getSelectedFile();  
		String filename = file.getAbsolutePath();  
		if( filename == null || filename.length() <= 0 ){
			return;
		}
  
		try {
			// The suffix check ignores case and accepts only ".xls". "data" becomes "data.xls",
			// and "data.xlsx" becomes "data.xlsx.xls".
			if( filename.toLowerCase().endsWith(".xls") == false){
				filename = filename + ".xls";
			}
			
			ExcelWriter writer = new ExcelWriter(filename);
			writer.m_headers.put(getName(), getTableColumn());
			writer.m_fields.put(getName(), getTableColumn_DB());
			writer.m_types.put(getName(), getTableColumnTypes());
			
			// The same code/val/child column set is registered under both "child" and "vals", in
			// addition to the top-level columns keyed by the panel name.
			writer.m_headers.put("child", new String[]{"字典编号","字典值","下级值"});
			writer.m_fields.put("child", new String[]{"code","val","child"});
			
			writer.m_headers.put("vals", new String[]{"字典编号","字典值","下级值"});
			writer.m_fields.put("vals", new String[]{"code","val","child"});
			
			// The success message appears only if writing, flushing and closing all finish without
			// an exception. Any failure is just logged.
			writer.writeDatas(getTableModel().getAllValues(), getName(), 0, null);
			writer.flush();
		    writer.close();
		    writer = null;
		    
		    OriPrintf.OPTION_SUCCEED(this, "数据导出到 " + filename + " 文件！");
		}
		catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}
}
