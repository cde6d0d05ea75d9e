/*
 * Shows main-structure records in a table whose columns come from a field-definition array, and
 * lets the user add and edit rows through ISMainStructConfDlg. The constructor stores the names,
 * rows and definitions, then calls start(). setCustomData turns the definitions into columns and
 * refurbishView loads the stored rows. The toolbar buttons send insert, update and delete commands
 * to the panel itself. Added and edited rows are written back through addTableRow and
 * updateSelectedTableRow.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * 信息片段主体结构列表
 */
public class ISMainStructMgtPanel extends OriMgtPanel
{
// *****************************************************************************
// 类成员变量
// *****************************************************************************

	//编辑数据
	JSONArray m_datas = null;
	/**
	 * Data name, passed unchanged as the first argument of every ISMainStructConfDlg this panel
	 * opens.
	 */
	String m_dname = ""; //数据名
	/**
	 * Display name, appended to each dialog title after 信息片段主体结构-.
	 */
	String m_sname = ""; //显示名
	/**
	 * Field definitions: each element's sname becomes a column header and its dname the matching
	 * data key.
	 */
	JSONArray m_fields = null;
    
// *****************************************************************************
// 构造方法
// *****************************************************************************

	/**
	 * 构造方法
	 * @param dname 数据名
	 * @param sname 显示名
	 * @param datas 编辑数据
	 * @param fields 字段定义
	 */
	public ISMainStructMgtPanel(String dname, String sname, JSONArray datas, JSONArray fields ) 
	{
		// Any exception while storing the fields or starting is logged with its stack and not
		// rethrown.
		try 
		{
			m_dname = dname;
			m_sname = sname;
			m_datas = datas;
			m_fields = fields;

			setName("信息片段主体结构列表");

			// The fields are assigned first because setCustomData and refurbishView read them, so
			// any override reached from start() sees the passed values.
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
		
		//主体结构
		if(m_fields!=null&&m_fields.length()>0)
		{
			// Headers and keys are parallel arrays: definitions
			// [{sname:"Name",dname:"name"},{sname:"Size",dname:"size"}] give headers Name and
			// Size, read from each row's name and size values.
			String[] columns = new String[m_fields.length()];
			String[] columndbs = new String[m_fields.length()];
			
			for(int i = 0; i<m_fields.length(); i++)
			{
				JSONObject obj = m_fields.optJSONObject(i);
				columns[i] = obj.optString("sname");	
				columndbs[i] = obj.optString("dname");	
			}
			setTableColumn(columns);//列名
			setTableColumn_DB(columndbs);//程序使用的列名
		}
		else
		{
			// With no definitions the table gets one placeholder column, 无格式, bound to the id key
			// and 100 wide.
			setTableColumn( new String[] { "无格式" } );
			setTableColumn_DB( new String[] { "id" } );
			setTableColumnWidths( new int[] { 100 } );
		}
		setRefresh(false);

		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
	
	public void refurbishView()
	{
		setDataToTable(m_datas);
	}
	
	/**
	 * Ignores the record count passed in.
	 */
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
		
		// Each button's command goes to this panel as listener, and AddKeyFunction is called with
		// the same command string.
		OriButton m_btnInsert = new OriButton("新建(I)");
		m_btnInsert.addActionListener(this);
		m_btnInsert.setActionCommand("insert_command");
		otherbar.add(m_btnInsert);
		AddKeyFunction("insert_command");

		OriButton m_btnUpdate = new OriButton("修改(M)");
		m_btnUpdate.addActionListener(this);
		m_btnUpdate.setActionCommand("update_command");
		otherbar.add(m_btnUpdate);
		AddKeyFunction("update_command");
		
		OriButton m_btnDelete = new OriButton("删除(D)");
		m_btnDelete.addActionListener(this);
		m_btnDelete.setActionCommand("delete_command");
		otherbar.add(m_btnDelete);
		AddKeyFunction("delete_command");

        // Besides building the toolbar, this fixes the panel's own minimum and preferred size at
        // 180 by 150.
        setMinimumSize(new Dimension(180, 150));
        setPreferredSize(new Dimension(180, 150));

		return otherbar;
	}

// *****************************************************************************
// 数据事件
// *****************************************************************************

	public void openAddWindow()
	{
		// The selection is read before the dialog opens so the following row can be selected after
		// the add; with row 2 selected, row 3 is selected afterwards.
		int iselect = getMgtTable().getSelectedRow();
		ISMainStructConfDlg dlg = new ISMainStructConfDlg(m_dname, "信息片段主体结构-"+m_sname, m_fields);
		dlg.setDlgType(0);
		dlg.showView();
		if(dlg.isOpertionOk())
		{
			JSONObject newobj = (JSONObject)dlg.getDataFromGui();
			this.addTableRow(newobj);	
			setSelectedRow(iselect+1);
		}
	}
	
	public void openModifyWindow()
	{
		// Nothing happens unless a row is selected.
		JSONObject data = getSeletedDataFromGui();
		if(data==null) return;

		int iselect = getMgtTable().getSelectedRow();
		ISMainStructConfDlg dlg = new ISMainStructConfDlg(m_dname,  "信息片段主体结构-"+m_sname, m_fields);
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();
		if(dlg.isOpertionOk())
		{
			JSONObject newobj = (JSONObject)dlg.getDataFromGui();
			
			// updateSelectedTableRow takes an array, so the one edited object is wrapped in a
			// single-element JSONArray.
			JSONArray datas = new JSONArray();
			datas.put(newobj);
			updateSelectedTableRow(datas);
			setSelectedRow(iselect);
		}
	}
    
    /** 打开属性窗口    */
	@Override
	public void openPropertyWindow()
	{
		// Opening properties edits the selected row, exactly as the modify action does.
		openModifyWindow();
	}




}
