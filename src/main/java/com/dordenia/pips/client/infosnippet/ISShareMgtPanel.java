/*
 * Shows an information snippet's share records in columns built from the template's sharerecord
 * definitions, and lets the user append a record through ISUserecordConfDlg. setCustomData builds
 * the columns and refurbishView loads the snippet's sharerecord array as it is. The only toolbar
 * button sends insert_command, and openModifyWindow does nothing, so existing records cannot be
 * edited here.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.FlowLayout;

import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * 信息片段共享记录
 */
public class ISShareMgtPanel extends OriMgtPanel
{
// *****************************************************************************
// 类成员变量
// *****************************************************************************

	//编辑数据
	JSONObject m_isdata = null;
	JSONObject m_isTemplate = null;
	/**
	 * Key of the share record definitions in the template and of the records in the snippet data.
	 */
	String colname = "sharerecord";
	
// *****************************************************************************
// 构造方法
// *****************************************************************************

	/**
	 * 构造方法
	 * @param isdata
	 * @param isTemplate
	 */
	public ISShareMgtPanel(JSONObject isdata, JSONObject isTemplate) 
	{
		try 
		{
			m_isdata = isdata;
			m_isTemplate = isTemplate;

			setName("信息片段共享记录");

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
		//共享记录字段，从模板中读取
		JSONArray travelfields = m_isTemplate==null?null:m_isTemplate.optJSONArray(colname);
		// As in the other panels, sname is the header and dname the key:
		// [{sname:"User",dname:"user"}] shows each record's user value under User.
		if(travelfields!=null&&travelfields.length()>0)
		{
			String[] columns = new String[travelfields.length()];
			String[] columndbs = new String[travelfields.length()];
			
			for(int i = 0; i<travelfields.length(); i++)
			{
				JSONObject obj = travelfields.optJSONObject(i);
				columns[i] = obj.optString("sname");	
				columndbs[i] = obj.optString("dname");	
			}
			this.setTableColumnWidths( new int[] { 100, 100, 300 } );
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
	
	public void refurbishView()
	{
		// With no snippet data the table receives null instead of an array.
		setDataToTable(m_isdata!=null?m_isdata.optJSONArray(colname):null);
	}
	
	public void setRecordNumber(String num)
	{			
	}	



// *****************************************************************************
// 工具条事件
// *****************************************************************************

	public JToolBar getOtherToolBar()
	{
		JToolBar otherbar = new JToolBar();
		FlowLayout fLy = new FlowLayout();
		fLy.setVgap(4);
		fLy.setHgap(2);
		fLy.setAlignment(FlowLayout.LEFT);
		otherbar.setLayout(fLy);
		
		
		OriButton m_btnUpdate = new OriButton("新建(I)");
		m_btnUpdate.addActionListener(this);
		m_btnUpdate.setActionCommand("insert_command");
		otherbar.add(m_btnUpdate);
		AddKeyFunction("insert_command");

		return otherbar;
	}

// *****************************************************************************
// 数据事件
// *****************************************************************************

	public void openAddWindow()
	{
		// The dialog gets the same sharerecord definitions that built the columns, so its fields
		// line up with the table's keys.
		ISUserecordConfDlg dlg = new ISUserecordConfDlg("信息片段共享记录", m_isTemplate.optJSONArray("sharerecord"), true);
		dlg.setDlgType(0);
		dlg.showView();
		if(dlg.isOpertionOk())
		{
			JSONObject newobj = dlg.getDataFromGui();
			// The new record is added to the table through addTableRow.
			this.addTableRow(newobj);	
		}
	}
	
	public void openModifyWindow()
	{
	}


}
