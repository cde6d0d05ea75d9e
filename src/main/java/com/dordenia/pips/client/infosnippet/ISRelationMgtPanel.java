/*
 * Lists the snippets related to an information snippet, taken from its relation array. Each one's
 * title, serial number and version are filled in from PIPSAccessService.lookISLists, and the rows
 * are ordered by grade. Removal is gated by beforeRemoveSelectedRow, which lets only rows of grade
 * 1 go.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.JSONObjectComparator;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ListSelectionModel;

/**
 * 信息片段关联关系
 */
public class ISRelationMgtPanel extends OriMgtPanel
{
// *****************************************************************************
// 类成员变量
// *****************************************************************************

	//编辑数据
	JSONObject m_isdata = null;
	/**
	 * Key in m_isdata of the relation array.
	 */
	String colname = "relation";
	
// *****************************************************************************
// 构造方法
// *****************************************************************************

	/**
	 * 构造方法
	 * @param isdata
	 */
	public ISRelationMgtPanel(JSONObject isdata) 
	{
		try 
		{
			m_isdata = isdata;

			setName("信息片段关联关系");

			start();
		} 
		catch(Exception ex) 
		{
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));	
		}	
	}

// *****************************************************************************
// OriMgtPanel需要重写的函数
// *****************************************************************************
    
    public void setCustomData()
    {
		setTableColumn( new String[] { "标题", "序号", "版本号", "同组片段", "类型","关联度","关联值","关联数","时间阶段标识" } );//列名
		setTableColumn_DB( new String[] { "localtitle", "serialno", "version",  "isids","type","grade","vals","count","tpid" } );//程序使用的列名
		// Column types mark grade and count as int and the rest as char, in the same order as the
		// keys above.
		setTableColumnTypes(new String[] { "char", "char", "char", "char", "char","int","char","int","char" });
		setTableColumnWidths( new int[] { 160, 80, 80, 80, 100,80,80,80,80 } );
		setRefresh(false);
		setToolBar(false);

		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
	
	public void refurbishView()
	{   
		JSONArray datas = new JSONArray();
		if(m_isdata!=null)
		{
			JSONArray relations = m_isdata.optJSONArray(colname);
					
			// Relation ids are gathered while the entries are put into datas; the lookup runs only
			// when at least one id was found.
			ArrayList isids = new ArrayList();
			for(int i = 0; relations!=null&&i<relations.length(); i++)
			{
				JSONObject obj = relations.optJSONObject(i);
				isids.add(obj.optString("id"));
				datas.put(obj);			
			}

			if(isids.isEmpty()==false)
			{
				try
				{
					//补充关联片段的标题、序号、版本号
					String ids = Utils.changeListToString(isids);
					JSONObject cond = new JSONObject();
					// The query asks for normal-status snippets whose id is in the gathered list,
					// within the snippet's timeperiod, returning only the three display fields.
					cond.put("condition", "id in ("+ids+") and status='normal'");
					cond.put("tpid", m_isdata.optString("timeperiod"));
					cond.put("fieldlists", "localtitle,serialno,version");
					JSONArray islist = (JSONArray)Service.execute("PIPSAccessService.lookISLists", cond);
					
					for(int i = 0; islist!=null&&relations!=null&&i<relations.length(); i++)
					{
						JSONObject obj = relations.optJSONObject(i);
						String id = obj.optString("id");
						// Entries whose id has no match in the result keep their own fields
						// unchanged.
						JSONObject obj1 = islist.getJSONObjectByKey("id", id);
						if(obj1!=null)
						{
							obj.put("localtitle", obj1.optString("localtitle"));
							obj.put("serialno", obj1.optString("serialno"));
							obj.put("version", obj1.optString("version"));
						}
					}
				}
				catch(Exception ex){}
			}
		}
		//排序
		Collections.sort(datas.getList(),new JSONObjectComparator("grade"));
		setDataToTable(datas);
	}
    
    /** 删除选中行事前操作：返回true：允许删除设置的行，返回false：取消删除设置的行 
	 * 仅关联度为1的行允许删除
	 * */
	public boolean beforeRemoveSelectedRow(JSONObject obj)
	{
		// A missing grade counts as 0, so only an explicit grade of 1 is removable; grade 0, 2 or
		// none cancels the removal.
		int grade = obj.optInt("grade",0);
		if(grade!=1) return false;
		return true;
	}
}
