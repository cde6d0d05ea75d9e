/*
 * Manages a table of core field definitions held in the pips_overtp database's pipsfield
 * collection, set up from ./config/pips/pipsfield.xml. Records are added or edited through
 * PipsFieldConfigDlg. Both paths refuse a name that another row already holds. The isselected flag
 * is set from outside through setSelected, and while it is true the add and modify actions do
 * nothing.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class PipsFieldPanel  extends OriMgtPanel
{
	/**
	 * While true, openAddWindow and openModifyWindow return at once without opening a dialog, and
	 * openPropertyWindow is blocked too because it delegates to openModifyWindow.
	 */
	boolean      isselected = false;
    public PipsFieldPanel()
    {
        try
        {
        	setName("信息库核心字段");
            // A failure here is only logged, and the constructor still returns.
            this.setInfo("./config/pips/pipsfield.xml","pips_overtp","pipsfield");
       }
        catch (Exception ex){OriLog.getLogger(getClass()).error(OriLog.logStack(ex));} 
    }
    
	public void setCustomData( )
	{
		 // The titles, database keys, widths and types are parallel arrays of 13 entries matched
		 // by position, so the eleventh title maps to dsize, width 60 and type int. Changing one
		 // array needs the same change in the others.
		 setTableColumn(new String[] {"字段名称", "字段数据名", "显示名称", "属性域","字段类型","赋值类型","字段分类","字段级别","字段范围","上一级字段","数据大小",
					"数据约束","字段描述"});
		 setTableColumn_DB(new String[] {"name", "dname", "sname","domain","type","dtype","clazz","level","scope","pfield","dsize","pattern","desc"});
		 setTableColumnWidths(new int[]{200, 120, 120,100,100,100,100,80,80,120,60,100,100});
		 setTableColumnTypes(new String[]{"char", "char", "char","char","char","char","char","char","char","char","int","char","char"});
         getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
	
    public void openAddWindow()
    {
    	if(isselected)return;
    	PipsFieldConfigDlg dlg = new PipsFieldConfigDlg("信息库核心字段");
    	dlg.showView();
    	if(dlg.isOpertionOk())
    	{
    		JSONObject newdata = (JSONObject)dlg.getGuiData();
    		String name = newdata.optString("name");
    		// A name match selects the existing row so the user sees the clash, and the new record
    		// is dropped.
    		int idx = getIndex("name",name);
    		if(idx >= 0)
    		{
    			setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this,name +" 字段已经存在！请修改。");
				return;
    		}
    		
    		int count = getMgtTable().getRowCount();
    		idx = getMgtTable().getSelectedRow();
    		// With a row selected, the record goes just below it: selecting row 2 of 5 inserts at
    		// 3 and selects 3. With no selection it is appended, and count, read before the add,
    		// is its new index, for example 5.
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
    public void setSelected(boolean selected){
		isselected = selected;
	}
    public void openModifyWindow()
    {
		if(isselected)return;
    	JSONObject data = getSeletedDataFromGui();
    	if(data == null)
    	{
			OriPrintf.OPTION_WARNING_MESSAGE(this,"请选择一个信息库字段进行修改！");
			return;
    	}
    	// The index is read before the dialog so the duplicate check can tell the edited record
    	// apart. A match at iselect is the record keeping its own name and is allowed, and the
    	// update then replaces that row and reselects it.
    	int iselect = getMgtTable().getSelectedRow();
    	PipsFieldConfigDlg dlg = new PipsFieldConfigDlg("信息库核心字段");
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
    			OriPrintf.OPTION_WARNING_MESSAGE(this,name +" 字段已经存在！请重新修改。");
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
