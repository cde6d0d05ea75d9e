/*
 * Shows the information-library templates in two lists, loaded on the left and not yet loaded on
 * the right, and lets the user load, reload, import and export them through bus services. The
 * constructor runs jbInit to build the layout, then checkGuiData(1) to fill the lists, then
 * start(). initPIPSTemplate sorts the templates the service returns by matching each "name"
 * against the time period's "pipstpls" array and against m_loadedTpls. A successful load or reload
 * sets isOperationOk, which isOpertionOk reports. Import copies the chosen file into the
 * config/pips folder under the user directory, then refills the lists.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriList;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.util.OriExtFileFilter;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class PIPSTemplateConfDlg extends OriConfDlg
{
	JPanel		panel1	= new JPanel();
	OriPanel 	m_pnlInfo=new OriPanel("");					// 界面面板

	private GridBagLayout gridBagLayout1	= new GridBagLayout();
	private GridBagLayout gridBagLayout2	= new GridBagLayout();

	String				m_strTitle=""; 					//对话框标题
	OriButton	m_btnLoad	=new OriButton("加载");	//加载
	OriButton	m_btnImport	=new OriButton("导入");	//导入
	OriButton	m_btnExport	=new OriButton("导出");	//导出
	OriButton	m_btnReLoad	=new OriButton("再加载");	//再加载
	OriButton	m_btnCancel	=new OriButton();		//关闭

	OriList 	m_selected	=new OriList();	//已选择列表
	OriList 	m_unselect	=new OriList();	//未选择列表
	OriCheckBox	m_chktype	=new OriCheckBox("替换顶点信息");	//编辑加载类型

	/**
	 * Read only for its "pipstpls" array, which says which templates are already loaded.
	 */
	JSONObject		m_timeperiod=null; 			//数据对象
	/**
	 * Holds each template loaded with the Load button. The shown code never adds these to
	 * m_timeperiod, so initPIPSTemplate checks this array too; without it, a refill after an
	 * import would move them back to the unloaded list.
	 */
	private JSONArray	m_loadedTpls=new JSONArray();	//templates loaded in this dialog session
	//是否操作成功
	boolean isOperationOk=false;

	/**
	 * 构造函数
	 *
	 */
	public PIPSTemplateConfDlg(String strTitle, JSONObject timperiod)
	{
		// jbInit must run before checkGuiData, because the lists being filled are laid out there.
		// Any exception is only logged, so the dialog can still open half built.
		try
		{
			m_strTitle	=strTitle;
			m_timeperiod=timperiod;

			jbInit();
			checkGuiData(1);
			start();
		}
		catch (Exception ex)
		{
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * 函数说明 : 创建该对话框 <BR>
	 * 参    数 : 无 <BR>
	 * 返 回 值 : 无 <BR>
	 */
	void jbInit() throws Exception
	{
		// panel1 has m_pnlInfo on the left, spanning four rows, with the four main buttons stacked
		// in column 1. m_pnlInfo has the two lists side by side in row 0, and the checkbox and
		// Reload button in row 1.
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);

		m_btnReLoad.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_btnReLoad_actionPerformed(e);
			}
		});
		m_btnLoad.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_btnLoad_actionPerformed(e);
			}
		});
		m_btnImport.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_btnImport_actionPerformed(e);
			}
		});
		m_btnExport.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_btnExport_actionPerformed(e);
			}
		});
		
		// Minimum, maximum and preferred sizes are all set to 80x24, so the layout can neither
		// stretch nor shrink any button.
		m_btnExport.setMaximumSize(new Dimension(80, 24));
		m_btnExport.setMinimumSize(new Dimension(80, 24));
		m_btnExport.setPreferredSize(new Dimension(80, 24));
		m_btnImport.setMaximumSize(new Dimension(80, 24));
		m_btnImport.setMinimumSize(new Dimension(80, 24));
		m_btnImport.setPreferredSize(new Dimension(80, 24));
		m_btnLoad.setMaximumSize(new Dimension(80, 24));
		m_btnLoad.setMinimumSize(new Dimension(80, 24));
		m_btnLoad.setPreferredSize(new Dimension(80, 24));
		m_btnCancel.setMaximumSize(new Dimension(80, 24));
		m_btnCancel.setMinimumSize(new Dimension(80, 24));
		m_btnCancel.setPreferredSize(new Dimension(80, 24));
		m_btnReLoad.setMaximumSize(new Dimension(80, 24));
		m_btnReLoad.setMinimumSize(new Dimension(80, 24));
		m_btnReLoad.setPreferredSize(new Dimension(80, 24));
		
		m_btnCancel.setText("关闭");
		m_btnCancel.addActionListener(new java.awt.event.ActionListener(){
					public void actionPerformed(ActionEvent e){
						m_btnCancel_actionPerformed(e);
				}
			});
		
		m_selected.setMinimumSize(new Dimension(124, 24));	
		m_selected.setPreferredSize(new Dimension(124, 24));
		m_unselect.setMinimumSize(new Dimension(124, 24));
		m_unselect.setPreferredSize(new Dimension(124, 24));
		// Sets the scroll viewport height to eight rows for both lists.
		m_selected.setVisibleRowCount(8);
		m_unselect.setVisibleRowCount(8);
		
		m_pnlInfo.setPreferredSize(new Dimension(360, 260));
		m_pnlInfo.setMinimumSize(new Dimension(360, 260));
		m_pnlInfo.setOpaque(true);
		panel1.setMinimumSize(new Dimension(580, 230));
		panel1.setPreferredSize(new Dimension(580, 230));
		setMinimumSize(new Dimension(580, 240));
		setPreferredSize(new Dimension(580, 240));
		this.add(panel1, BorderLayout.CENTER);
		
		// add to panel1 and m_pnlInfo respectively
		OriPanel selectpnl=new OriPanel("已加载信息库模板");
		selectpnl.setLayout(new BorderLayout());
		selectpnl.add(new OriScrollPane(m_selected));
		
		OriPanel unselectpnl=new OriPanel("未加载信息库模板");
		unselectpnl.setLayout(new BorderLayout());
		unselectpnl.add(new OriScrollPane(m_unselect));
		
		// Both lists have weight 1.0 in each direction, so they share the extra width equally and
		// grow with the dialog.
		m_pnlInfo.add(selectpnl, new GridBagConstraints(
						0,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH,new Insets(0, 5, 5, 5),0,0));
		m_pnlInfo.add(unselectpnl, new GridBagConstraints(
						1,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH,new Insets(0, 5, 5, 5),0,0));
		m_pnlInfo.add(m_chktype, new GridBagConstraints(
						0,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE,new Insets(5, 5, 5, 5),0,0));
		m_pnlInfo.add(m_btnReLoad, new GridBagConstraints(
						1,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE,new Insets(5, 5, 5, 5),0,0));
		
		// A grid height of 4 lets the info panel run beside all four stacked buttons.
		panel1.add(m_pnlInfo,new GridBagConstraints(
						0,0,1,4,1.0,1.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH,new Insets(2, 2, 2, 2),0,0));
		panel1.add(m_btnLoad,new GridBagConstraints(
						1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE,new Insets(10, 10, 10, 10),0,0));
		panel1.add(m_btnImport,new GridBagConstraints(
						1,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE,new Insets(10, 10, 10, 10),0,0));
		panel1.add(m_btnExport,new GridBagConstraints(
						1,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE,new Insets(10, 10, 10, 10),0,0));
		panel1.add(m_btnCancel,new GridBagConstraints(
						1,3,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE,new Insets(10, 10, 10, 10),0,0));
	}

	/**
	 * Function: fill or check the dialog data
	 * @param iType - 1 - fill the template lists
	 * 				  2 - check only
	 * @return null
	 */
	public String checkGuiData(int iType)
	{
		// Every branch returns null; only iType 1 does any work, by refilling the lists.
		if(iType==1)
		{
			initPIPSTemplate();
			return null;
		}
		else if(iType==2)
		{
			return null;
		}
		
		return null;
	}

	/**
	 * Function: read the template info and initial the dlg component<br>
	 */
	private void initPIPSTemplate()
	{
		try
		{
			// A missing "pipstpls" is treated as an empty array, so only templates in m_loadedTpls
			// land in the loaded list.
			JSONArray pipstpls = m_timeperiod.optJSONArray("pipstpls");
			if (pipstpls == null) 
			{
				pipstpls = new JSONArray();
			}
			
			//split templates into loaded & unloaded lists
			//1. clear the selected and unselect template list 
			m_unselect.removeAllElements();
			// Both lists are cleared before refilling, so calling this again after an import does
			// not add duplicate rows.
			m_selected.removeAllElements();
			//2. get the template info
			JSONObject cond=new JSONObject();
			// Runs the lookup with an empty condition. A null result leaves both lists empty,
			// because the loop condition checks ret before it reads the length.
			JSONArray ret=(JSONArray)Service.execute("PIPTPService.lookPIPSTemplates", cond);
			for(int i=0;ret!=null&&i<ret.length();i++)
			{
				JSONObject obj=ret.optJSONObject(i);
				
				String name=obj.optString("name");
				// Templates match only by "name". Example: the service returns A, B and C,
				// pipstpls holds B, and m_loadedTpls holds C. Then A goes to the unloaded list,
				// and B and C go to the loaded list.
				JSONObject obj1=pipstpls.getJSONObjectByKey("name",name);
				if(obj1==null)
					obj1=m_loadedTpls.getJSONObjectByKey("name",name);
				
				if(obj1==null)
					m_unselect.addItem(obj,"name");
				else
					m_selected.addItem(obj,"name");
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	/**
	 * 回调函数 :自定义Dlg参数预处理 <BR>
	 * 参    数 :无<BR>
	 * 异    常 :无<BR>
	 */
	public void setCustomData()
	{
		// Passes the stored title. The display mode and dialog type codes are read by OriConfDlg.
		setDisplayMode(2);
		setTitle(m_strTitle);
		setDlgType(3);
	}

	/**
	 * onGetDataFromGui, returns an empty JSONObject
	 */
	@Override
	public Object getDataFromGui()
	{
		// The dialog sends no field data back. Callers learn the outcome from isOpertionOk
		// instead.
		JSONObject objData=new JSONObject();
		
		return(objData);
	}
	
	/**
	 * 回调函数 :将数据设置到界面(无操作) <BR>
	 * 参    数 :无<BR>
	 * 异    常 :无<BR>
	 */
	public void setDataToGui(JSONObject _obj) 
	{		
		    	
	}
	void m_btnOK_actionPerformed(ActionEvent e) 
	{
		actionPerformed_Ok(e,true);
	}

	void m_btnCancel_actionPerformed(ActionEvent e) 
	{
		actionPerformed_Cancel(e);
	}
	
	@Override
	public boolean isOpertionOk()
	{
		// Becomes true after the first successful load or reload, and nothing in this dialog
		// resets it.
		return isOperationOk;
	}
	
	void m_btnLoad_actionPerformed(ActionEvent e) 
	{
		try
		{
			//1. get using info
			int idx=m_unselect.getSelectedIndex();
			// An index of -1 means nothing is selected in the unloaded list.
			if(idx==-1)
			{
				OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择需要加载的信息库模板！");
				return;
			}
			//2. make request
			JSONObject tpl=(JSONObject)m_unselect.getSelectedItem();
			String name=tpl.optString("name");
			
			JSONObject obj=new JSONObject();
			obj.put("name", name);
			
			// The service runs before the lists change. If it throws, the catch shows the message
			// and the template stays in the unloaded list.
			Service.execute("PIPSManagerService.loadPIPSTemplate", obj);
			//3. move the selected info into selected list
			m_unselect.removeAt(idx);
			m_selected.addItem(tpl, "name");
			// Recording the template here keeps it in the loaded list when initPIPSTemplate
			// refills the lists later.
			m_loadedTpls.put(tpl);
			
			isOperationOk=true;
		}
		catch(Exception ex)
		{
			OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
		}
	}

	void m_btnReLoad_actionPerformed(ActionEvent e) 
	{
		try
		{
			//1. get using info
			int idx=m_selected.getSelectedIndex();
			if(idx==-1)
			{
				OriPrintf.OPTION_WARNING_MESSAGE(this, "请在<已加载模板列表>中选择需要再加载的信息库模板！");
				return;
			}
			//2. make request
			JSONObject tpl=(JSONObject)m_selected.getSelectedItem();
			String name=tpl.optString("name");
			
			JSONObject obj=new JSONObject();
			obj.put("name", name);
			// Reload calls the same service as Load but adds a boolean "type" flag taken from the
			// checkbox. It does not move any list entries.
			obj.put("type", m_chktype.isSelected());
			
			Service.execute("PIPSManagerService.loadPIPSTemplate", obj);
			isOperationOk=true;
			// The success text is shown through the warning-message helper, like the errors are.
			OriPrintf.OPTION_WARNING_MESSAGE(this, "再加载的信息库模板完成！");
		}
		catch(Exception ex)
		{
			OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
		}
	}

	void m_btnImport_actionPerformed(ActionEvent e) 
	{
		// The XML filter is only added as a choice, and the selection mode allows folders, so the
		// selected path is not forced to be an .xml file.
		FileFilter imgType=new OriExtFileFilter("XML files",new String[]{".xml"});
		
		// create the file chooser and apply the options,title,...
		JFileChooser chooser=new JFileChooser(Utils.USER_DIR);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("导入信息库模板");
		chooser.addChoosableFileFilter(imgType);
		
		// open the dialog to select a file
		if((chooser.showDialog(this, "导入"))!=JFileChooser.APPROVE_OPTION)
			return;
		
		try
		{
			// user select file
			File file=chooser.getSelectedFile();

			// save the file to target location
			String filename=Utils.USER_DIR+Utils.FILE_SEPARATOR+"config"+
						Utils.FILE_SEPARATOR+"pips"+Utils.FILE_SEPARATOR+file.getName();
			// The file's content is copied into config/pips under the user directory, keeping its
			// name. The service is then given the path of this copy, not the original.
			String data=FileUtils.getDataFromFile(file.getAbsolutePath());
			FileUtils.setDataToFile(filename,data);
			
			JSONObject obj=new JSONObject();
			obj.put("filename", filename);
			Service.execute("PIPTPService.savePIPSTemplate", obj);
			
			// Refills both lists so the imported template appears. It shows as unloaded unless its
			// name matches one already loaded.
			initPIPSTemplate();
		}
		catch(Exception ex)
		{
			OriPrintf.OPTION_WARNING_MESSAGE(this,ex.getMessage());
		}
	}

	void m_btnExport_actionPerformed(ActionEvent e) 
	{
		FileFilter imgType=new OriExtFileFilter("XML files",new String[]{".xml"});
		
		// create the file chooser and apply the options,title,...
		JFileChooser chooser=new JFileChooser(Utils.USER_DIR);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("导出用户信息库模板到");
		chooser.addChoosableFileFilter(imgType);
		
		// open the dialog to select a file
		if((chooser.showDialog(this, "导出"))!=JFileChooser.APPROVE_OPTION)
			return;
		
		try
		{
			// user select file
			File file=chooser.getSelectedFile();

			// a file name is required, not a directory
			if(file.isDirectory())
			{
				// Export needs a file name, so choosing a folder only shows a prompt and returns.
				OriPrintf.OPTION_WARNING_MESSAGE(this, "请输入用户模板导出文件名！");
				return;
			}

			// The extension is checked without regard to case. "a.XML" is left as is, and "tpls"
			// becomes "tpls.xml".
			String filename=file.getAbsolutePath();
			if(!filename.toLowerCase().endsWith(".xml"))
				filename+=".xml";

			JSONObject obj=new JSONObject();
			obj.put("filename", filename);
			// The service's returned string is shown to the user as the outcome message.
			String ret=(String)Service.execute("PIPTPService.exportPIPSTemplate",obj);
			
			OriPrintf.OPTION_WARNING_MESSAGE(this, ret);
		}
		catch(Exception ex)
		{
			OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
		}
	}
}
