/*
 * Shows one information snippet's individual properties as a single row whose columns come from
 * the template's property definitions. setCustomData builds the columns from the template, and
 * refurbishView puts the snippet's property object into a one-element array for the table. The add
 * and modify handlers do nothing, so the panel only displays.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * 信息片段个体属性
 */
public class ISPropertyMgtPanel extends OriMgtPanel
{
// *****************************************************************************
// 类成员变量
// *****************************************************************************

	//编辑数据
	JSONObject m_isdata = null;
	JSONObject m_isTemplate = null;
	/**
	 * Key used both in the template, for the column definitions, and in the snippet data, for the
	 * values.
	 */
	String colname = "property";

// *****************************************************************************
// 构造方法
// *****************************************************************************

	/**
	 * 构造方法
	 * @param isdata
	 * @param isTemplate
	 */
	public ISPropertyMgtPanel(JSONObject isdata, JSONObject isTemplate) 
	{
		try 
		{
			m_isdata = isdata;
			m_isTemplate = isTemplate;

			setName("信息片段个体属性");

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
	

	/** 工具条：无自定义工具条 */
	public JToolBar getOtherToolBar()
	{
		return null;
	}

	/** 设置客户化字段信息 */
	public void setCustomData()
    {
		//个人属性
		JSONArray travelfields = m_isTemplate==null?null:m_isTemplate.optJSONArray(colname);
		if(travelfields!=null&&travelfields.length()>0)
		{
			String[] columns = new String[travelfields.length()];
			String[] columndbs = new String[travelfields.length()];
            
			for(int i = 0; i<travelfields.length(); i++)
			{
				JSONObject obj = travelfields.optJSONObject(i);
				// sname gives the header and dname the key read from the property object;
				// [{sname:"Age",dname:"age"}] yields one column, Age, showing the object's age
				// value.
				columns[i] = obj.optString("sname");	
				columndbs[i] = obj.optString("dname");	
			}
			setTableColumn(columns);//列名
			setTableColumn_DB(columndbs);//程序使用的列名
		}
		else
		{
			setTableColumn( new String[] { "无格式" } );
			setTableColumn_DB( new String[] { "id" } );
			setTableColumnWidths( new int[] { 100 } );
		}
		setRefresh(false);
		setToolBar(false);

		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);	
    }
	
	/** 重新装载显示界面 */
	public void refurbishView()
	{
		JSONArray datas = new JSONArray();
		// With no snippet data the table is loaded with an empty array.
		if(m_isdata!=null)
		{
			datas.put(m_isdata.optJSONObject(colname));
		}
		setDataToTable(datas);
	}

// *****************************************************************************
// 数据事件
// *****************************************************************************

	/** 添加事件，不做处理 */
	public void openAddWindow()
	{
	}
	/** 修改事件，不做处理 */
	public void openModifyWindow()
	{
	}




}
