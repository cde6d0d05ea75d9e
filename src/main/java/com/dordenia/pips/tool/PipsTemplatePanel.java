/*
 * Lists templates, each loaded from its own config/pips/pipstemplate_*.xml file, and writes
 * selected ones back out as one file per record. refurbishView rebuilds the table from disk and
 * tags each file's first record with a filename key holding its absolute path. saveDatas reuses
 * that key as its target, while saveASDatas replaces it with the path the user picks. Adding and
 * editing go through PipsTemplateConfigDlg with a duplicate-name check, and each saved file wraps
 * the record in a root built from "database" and dbname, with the record element named by
 * collname.
 */
package com.dordenia.pips.tool;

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

import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

import org.dom4j.Element;

public class PipsTemplatePanel  extends OriMgtPanel
{
	/**
	 * Files found by the last refurbishView scan; null before the first scan.
	 */
	File[] tplfiles = null;
	
	/**
	 * Passed with "database" to build each saved file's root element, while collname names the
	 * element holding the record.
	 */
	String dbname = "pips_overtp";
	String collname = "pipstemplate";
	
    public PipsTemplatePanel()
    {
        try
        {
        	// Import is turned off, so rows come from the file scan in refurbishView or from the
        	// add dialog.
        	setImport(false);
        	setName("信息库模板");
			this.start();
        }
        catch (Exception ex){OriLog.getLogger(getClass()).error(OriLog.logStack(ex));} 
    }
    
	public void setCustomData()
	{
		 setTableColumn(new String[] {"模板名称", "模板版本", "模板内容","模板描述"});
		 setTableColumn_DB(new String[] {"name", "ver", "vals","desc"});
		 // The content column takes most of the width, 940 of the 1300 total.
		 setTableColumnWidths(new int[]{120, 100, 940, 140});
         getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
	
    public void openAddWindow()
    {
    	PipsTemplateConfigDlg dlg = new PipsTemplateConfigDlg("信息库模板");
    	dlg.showView();
    	if(dlg.isOpertionOk())
    	{
    		JSONObject newdata = (JSONObject)dlg.getGuiData();
    		String name = newdata.optString("name");
    		// A duplicate name selects the existing row and aborts. Otherwise the record goes
    		// below the selected row, or at index count when nothing is selected.
    		int idx = getIndex("name",name);
    		if(idx >= 0)
    		{
    			setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this,name +" 信息库模板已经存在！请修改。");
				return;
    		}
    		
    		int count = getMgtTable().getRowCount();
    		idx = getMgtTable().getSelectedRow();
    		if(idx != -1)
    		{//在当前选择位置进行插入数据
    			JSONArray datas = new JSONArray(); 
    			datas.put(newdata);
    			insertDataToTable(datas, idx+1);
    			setSelectedRow(idx+1);
    		}
    		else
    		{
        		addTableRow(newdata);
        		setSelectedRow(count);
    		}
    	}
    }
    /**
     * 刷新当前视图，从模板文件重新装载数据
     */
    @Override
    public void refurbishView()
    {
    	try
    	{
        	tplfiles = FileUtils.getFiles("config/pips", "pipstemplate_*.xml");
        	// Clearing the table before the loop makes a refresh replace rows rather than add to
        	// them, and the loop's null check covers getFiles returning null.
        	setDataToTable(null);
            for (int i=0; tplfiles != null && i<tplfiles.length; i++)
            {
            	String filePath = tplfiles[i].getAbsolutePath();
            	String data = FileUtils.getDataFromFile(filePath);
            	if(data == null)continue;
            	// Each file has its own try, so one unreadable or malformed file is logged and
            	// skipped while the rest still load.
            	try
            	{
            	JSONArray datas = Utils.getJSONArrayFromElements(data);
            	if(datas == null)
            	{
            		OriLog.getLogger(getClass()).error("解析 " +tplfiles[i].getAbsolutePath() + " 数据失败！");
                	continue;
            	}
            	// Only the first record of a file gets the filename key. Any further records from
            	// the same file have none, so saveDatas would write them to the default name-based
            	// path.
            	datas.getJSONObject(0).put("filename", filePath);
            	appendDataToTable(datas);
            	}
            	catch (Exception ex){OriLog.getLogger(getClass()).error("解析 " + filePath + " 数据失败！" + OriLog.logStack(ex));}
            }
    	}
    	catch (Exception ex){OriLog.getLogger(getClass()).error(OriLog.logStack(ex));}
    }
    
    /**
     * 保存选中的数据
     * 每一个数据各自单独保存为一个xml文件，已存在的文件会被覆盖
     */
    public void saveDatas()
	{
		JSONArray datas = getSeletedDatasFromGui();
		// With nothing selected, a message is shown and nothing is written.
		if(datas == null || datas.length() == 0)
		{
			OriPrintf.OPTION_SUCCEED(this,"请选择一个或多个信息库模板进行单独保存！");
			return;
		}
		
		for(int i=0; i<datas.length(); i++)
		{
			JSONObject data = datas.optJSONObject(i);
			if(data == null)continue;
			String filename = data.optString("filename");
			String name = data.optString("name");
			// Records without a source path, such as ones added through the dialog, go to
			// ./config/pips/pipstemplate_<name>.xml, which refurbishView reloads.
			if(filename.length() == 0)
				filename = "./config/pips/pipstemplate_" + name + ".xml";
			try
            {
				// The extension check ignores case, so a.XML is kept as is while a becomes a.xml.
				if(!filename.toLowerCase().endsWith(".xml"))
					filename += ".xml";
            	Element root = Utils.createElement("database", dbname); 
        		// The filename key is removed before conversion so the path is not written into
        		// the XML. It is put back afterwards so the row keeps pointing at its file for the
        		// next save. A failure is logged for that record and the loop goes on.
        		if(data.has("filename"))data.remove("filename");
            	Element el = data.toElement(collname);
            	root.add(el);
            	data.put("filename", filename);
            	String xml = new FormatXml().print(root.asXML());
            	FileUtils.setDataToFile(filename, xml);
            	OriPrintf.OPTION_SUCCEED(this,"信息库模板<"+name+"> 成功保存数据到 "+ filename +" 文件！");
            }
			catch (Exception ex){OriLog.getLogger(getClass()).error(OriLog.logStack(ex));} 
		}
	}
    /**
     * 另存数据
     * 1、如果数据存在则另存，否则不保存
     * 2、单独保存每一个数据
     *
     */
    public void saveASDatas()
	{
		JSONArray datas = getSeletedDatasFromGui();
		if(datas == null || datas.length() == 0)
		{
			OriPrintf.OPTION_SUCCEED(this,"请选择一个或多个信息库模板进行单独保存！");
			return;
		}
		
		FileFilter imgType = new OriExtFileFilter("XML files", new String[] {".xml"});
		for(int i=0; i<datas.length(); i++)
		{
			JSONObject data = datas.optJSONObject(i);
			if(data == null)continue;
			// The save dialog opens once per selected record, and a cancelled or empty choice
			// skips only that record.
			String filename = getSaveFile(imgType);
			if(filename == null || filename.length() <= 0)continue;
			
			try
            {
				if(!filename.toLowerCase().endsWith(".xml"))
					filename += ".xml";
				
            	Element root = Utils.createElement("database", dbname); 
        		if(data.has("filename"))data.remove("filename");
            	Element el = data.toElement(collname);
            	root.add(el);
            	// After a save-as, the row's filename is the new path, so a later saveDatas writes
            	// there rather than to the file the record was loaded from.
            	data.put("filename", filename);
            	String xml = new FormatXml().print(root.asXML());
            	FileUtils.setDataToFile(filename, xml);
            	OriPrintf.OPTION_SUCCEED(this,"信息库模板<"+datas.getJSONObject(i).optString("name")+"> 成功保存数据到 "+ filename +" 文件！");
            }
			catch (Exception ex){OriLog.getLogger(getClass()).error(OriLog.logStack(ex));} 
		}
	}
    public void openModifyWindow()
    {
    	JSONObject data = getSeletedDataFromGui();
    	if(data == null)
    	{
			OriPrintf.OPTION_WARNING_MESSAGE(this,"请选择一个信息库模板进行修改！");
			return;
    	}
    	// The index is taken before the dialog so a name match on the edited row itself passes the
    	// duplicate check. A match on any other row aborts and leaves the table unchanged.
    	int iselect = getMgtTable().getSelectedRow();
    	PipsTemplateConfigDlg dlg = new PipsTemplateConfigDlg("信息库模板");
    	dlg.setDlgType(1);
    	dlg.setDataToGui(data);
    	dlg.showView();
    	if(dlg.isOpertionOk())
    	{
    		JSONObject newdata = (JSONObject)dlg.getGuiData();
    		String name = newdata.optString("name");
    		int idx = getIndex("name",name);
    		if(idx >= 0 && idx != iselect)
    		{
    			OriPrintf.OPTION_WARNING_MESSAGE(this,name +" 信息库模板已经存在！请重新修改。");
				return;
    		}
    		JSONArray datas = new JSONArray(); 
			datas.put(newdata);
			updateSelectedTableRow(datas);
			setSelectedRow(iselect);
    	}
    }
    public void openPropertyWindow()
    {
    	openModifyWindow();
    }
}
