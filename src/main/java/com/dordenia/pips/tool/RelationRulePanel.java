/*
 * Maintains a table of association rules, each holding a name, the rule content, a type and a
 * description. Records are created and edited through RuleValueConfigDlg, opened with the
 * relationrule key. Both paths reject a name already used by a different row, and
 * openPropertyWindow just opens the edit dialog.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class RelationRulePanel  extends OriMgtPanel
{
	JSONArray vals = null;
	
    public RelationRulePanel()
    {
        try
        {
        	setName("关联规则");
			// A failure in start is logged and construction still completes.
			this.start();
        }
        catch (Exception ex){OriLog.getLogger(getClass()).error(OriLog.logStack(ex));} 
    }
    
	public void setCustomData()
	{
		 setTableColumn(new String[] {"规则名称", "规则内容", "主附类型","规则描述"});
		 // The titles, keys and widths are parallel arrays of four entries matched by position, so
		 // a column added to one needs the same entry in the others.
		 setTableColumn_DB(new String[] {"name", "val", "vtype","desc"});
		 setTableColumnWidths(new int[]{150, 580, 100, 300});
         getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
         setRefresh(false);
	}
	
    public void openAddWindow()
    {
    	RuleValueConfigDlg dlg = new RuleValueConfigDlg("关联规则","relationrule");
    	dlg.showView();
    	if(dlg.isOpertionOk())
    	{
    		JSONObject newdata = (JSONObject)dlg.getGuiData();
    		String name = newdata.optString("name");
    		// A name match selects the clashing row and drops the new rule. Otherwise the rule
    		// goes just below the selected row, so a selection of 0 inserts at 1, or it is
    		// appended at index count when nothing is selected.
    		int idx = getIndex("name",name);
    		if(idx >= 0)
    		{
    			setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this,name +" 规则已经存在！请修改。");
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
    
    public void openModifyWindow()
    {
    	JSONObject data = getSeletedDataFromGui();
    	if(data == null)
    	{
			OriPrintf.OPTION_WARNING_MESSAGE(this,"请选择一个规则进行修改！");
			return;
    	}
    	// The index is read before the dialog so a match on the edited row itself is allowed and
    	// only a clash with another row aborts. The update then replaces the selected row and
    	// reselects it.
    	int iselect = getMgtTable().getSelectedRow();
    	RuleValueConfigDlg dlg = new RuleValueConfigDlg("关联规则","relationrule");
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
    			OriPrintf.OPTION_WARNING_MESSAGE(this,name +" 规则已经存在！请重新修改。");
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
