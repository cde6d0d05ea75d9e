/*
 * Lists the snippets an information snippet is linked to, read from its relationval array, and
 * lets the user add links by picking snippets in ISSelectConfDlg or clear a link's target. Only
 * relation types in the constructor's list get a toolbar button, and each button's command is the
 * type name itself. CustomActionCommand passes that name to openOtherWindow, which stores it as
 * the row's type. Rows from refurbishView and from openOtherWindow share one shape: type, the
 * linked snippet under val, and its localtitle, serialno and version copied to the top level for
 * display.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * 信息片段其他信息
 */
public class ISOtherMgtPanel extends OriMgtPanel
{
// *****************************************************************************
// 类成员变量
// *****************************************************************************

	//编辑数据
	JSONObject m_isdata = null;
	/**
	 * Key in m_isdata of the array of relation entries.
	 */
	String colname = "relationval";
	/**
	 * Relation type names allowed here; getOtherToolBar checks it with contains to decide which
	 * type buttons exist.
	 */
	ArrayList m_relation = null;
	
// *****************************************************************************
// 构造方法
// *****************************************************************************

	/**
	 * 构造方法
	 * @param isdata
	 * @param relation 可用的关联类型
	 */
	public ISOtherMgtPanel(JSONObject isdata, ArrayList relation) 
	{
		try 
		{
			m_isdata = isdata;
			m_relation = relation;

			setName("信息片段其他信息");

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
		// The column keys match the fields refurbishView and openOtherWindow copy onto each row,
		// plus type.
		setTableColumn( new String[] { "标题", "序号", "版本号", "类型" } );//列名
		setTableColumn_DB( new String[] { "localtitle", "serialno", "version", "type" } );//程序使用的列名
		setTableColumnWidths( new int[] { 240, 80, 80, 180 } );
		setRefresh(false);
		setToolBar(false);

		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
	
	public void refurbishView()
	{
		if(m_isdata!=null)
		{
			 //信息片段
			 JSONArray oldvals = m_isdata.optJSONArray(colname);
			 JSONArray vals = new JSONArray();
           
			 for(int j = 0; oldvals!=null&&j<oldvals.length(); j++)
			 {
				 // Entries with isauto true are left out of the table; a missing isauto reads as
				 // false, so such entries are shown.
				 JSONObject val = oldvals.optJSONObject(j);
				 //屏蔽自动关联
				 if(val.optBoolean("isauto")==false)
				 {
					 // The linked snippet's title, serial number and version are copied onto the
					 // entry itself so the flat columns can show them. For example, val
					 // {localtitle:A, serialno:1, version:2} gives a row showing A, 1, 2. An entry
					 // without val is still listed, without these fields.
					 JSONObject is = val.optJSONObject("val");
					 if(is!=null)
					 {
                         try
                         {
                             //冗余信息
                             val.put("localtitle", is.optString("localtitle"));
                             val.put("serialno", is.optString("serialno"));
                             val.put("version", is.optString("version"));
                         }
                         catch(JSONException ex){}
					 }
					 vals.put(val);
				 }
			 }
			 setDataToTable(vals);
		}
	}
	
	public void setRecordNumber(String num)
	{			
	}	

	public void removeSelectedRow()
	{
		try
		{
			// The selected row stays in the table: its copied display fields are dropped and val
			// is set to JSONObject.NULL. It is then written back in place, so the link keeps its
			// type but loses its target.
			JSONObject obj = getSeletedDataFromGui();
			if(obj==null) return;
			obj.remove("localtitle");
			obj.remove("serialno");
			obj.remove("version");
			obj.put("val", JSONObject.NULL);//置空

			JSONArray datas = new JSONArray();
			datas.put(obj);
			updateSelectedTableRow(datas);
		}
		catch(JSONException ex){}	
	}

	
// *****************************************************************************
// 工具条事件
// *****************************************************************************
	/** 用于重写操作按钮，进而实现“对话框打开”功能 */
	@Override
	public boolean CustomActionCommand(String cmd)
	{
		// Every command reaching this hook is treated as a relation type name and opens the
		// selection dialog for it; the method returns true in all cases.
		openOtherWindow(cmd);
		return true;
	}
	
	public JToolBar getOtherToolBar()
	{
		JToolBar otherbar = new JToolBar();
		FlowLayout fLy = new FlowLayout();
		fLy.setVgap(4);
		fLy.setHgap(2);
		fLy.setAlignment(FlowLayout.LEFT);
		otherbar.setLayout(fLy);		

		//按可用的关联类型添加按钮，动作命令即关联类型
		if(m_relation.contains("用户自设")==true)
		{
			OriButton m_btnInsert = new OriButton("自设");//用户自设
			m_btnInsert.addActionListener(this);
			m_btnInsert.setActionCommand("用户自设");
			otherbar.add(m_btnInsert);
		}

		if(m_relation.contains("主附关系")==true)
		{
			OriButton m_btnInsert = new OriButton("附件");//主附关系
			m_btnInsert.addActionListener(this);
			m_btnInsert.setActionCommand("主附关系");
			otherbar.add(m_btnInsert);
		}
		if(m_relation.contains("逻辑关联")==true)
		{
			OriButton m_btnInsert = new OriButton("引用");//逻辑关联
			m_btnInsert.addActionListener(this);
			m_btnInsert.setActionCommand("逻辑关联");
			otherbar.add(m_btnInsert);
		}
		if(m_relation.contains("内容关联")==true)
		{
			OriButton m_btnInsert = new OriButton("内容");//内容关联
			m_btnInsert.addActionListener(this);
			m_btnInsert.setActionCommand("内容关联");
			otherbar.add(m_btnInsert);
		}	

		// The delete button is added whatever types are allowed.
		OriButton m_btnDelete = new OriButton("删除(M)");
		m_btnDelete.addActionListener(this);
		m_btnDelete.setActionCommand("delete_command");
		otherbar.add(m_btnDelete);
		AddKeyFunction("delete_command");

		return otherbar;
	}

// *****************************************************************************
// 数据事件
// *****************************************************************************

	public void openAddWindow()
	{
	}
	
    /**
	 * 打开关联窗口
	 * @param type
	 */
	public void openOtherWindow(String type)
	{
        // The dialog title carries the relation type, e.g. 选择信息片段-主附关系 for the 附件 button.
        ISSelectConfDlg dlg = new ISSelectConfDlg("选择信息片段-"+type);
        dlg.showView();        
        if(dlg.isOpertionOk())
        {
            JSONArray objs = dlg.getDataFromGuis();
            // Each selected snippet becomes its own row of the chosen type: picking three snippets
            // under 逻辑关联 adds three 逻辑关联 rows. A snippet whose row cannot be built is skipped
            // after its stack trace is printed, and the rest are still added.
            for(int i = 0; objs!=null&&i<objs.length(); i++)
            {
                try
                {
                    JSONObject obj = objs.getJSONObject(i);
                    JSONObject newobj = new JSONObject();
                    newobj.put("type", type);
                    newobj.put("val", obj);
                    newobj.put("localtitle", obj.optString("localtitle"));
                    newobj.put("serialno", obj.optString("serialno"));
                    newobj.put("version", obj.optString("version"));
                    this.addTableRow(newobj);
                }
                catch(JSONException ex){ex.printStackTrace();}
            }
        }
	}


}
