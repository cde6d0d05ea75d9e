/*
 * Builds a search window for information snippets, with search conditions on the left and an
 * InfosnippetMgtPanel on the right that shows the results. The conditions are a keyword, a time
 * period, content types, and two groups of sub-pattern checkboxes. At construction the time-period
 * combo is filled from the PIPTPService.lookTimeperiods service, and each sub-pattern group is
 * enabled according to its parent type box. The Search button, or the REFRUSH_WINDOW command set
 * on the keyword field, runs searchProcess. It turns the checked boxes and paging fields into a
 * JSON condition, calls PIPSAccessService.searchInfoSnippets, and writes the total and result rows
 * back into the frame. The Clear button restores the default selections and the time period that
 * initTimeperiod recorded as current.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriFrame;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriSplitPane;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.XPCustomThemes;
import com.dordenia.pips.tool.gui.util.OriPartLayout;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * Frame that also registers itself as its own ComponentListener; the condition widgets are
 * package-private fields shared by the constructor, selectType, searchProcess and the Clear
 * handler.
 */
public class InfosnippetSearchFrame extends OriFrame implements ComponentListener{

	/**
	 * Window title, applied only when setCustomData runs, so setWindowTitle must be called before
	 * that to take effect.
	 */
	String m_sTitle="信息片段搜索";
	OriPanel m_conditon=new OriPanel();
	OriComboBox  m_combTimeperiod=new OriComboBox();
	OriPanel m_Keyword=new OriPanel("关键字");
	OriPanel m_Pattern=new OriPanel("范  围");
	OriPanel m_Timeperiod=new OriPanel("时间阶段");
	OriPanel m_Type=new OriPanel("类  型");
	OriTextField m_txtKeyword=new OriTextField();
	OriLabel m_labTotal=new OriLabel("总数");
	OriLabel m_labPage=new OriLabel("页数");
	OriLabel m_labPerPage=new OriLabel("每页");
	OriNumberField m_txtTotal=new OriNumberField(0,5,0,99999);
	OriNumberField m_txtPage=new OriNumberField(0,3,1,999);
	OriNumberField m_txtPerPage=new OriNumberField(0,3,10,999);
	OriButton m_btnSearch=new OriButton("搜索");
	OriButton m_btnClear=new OriButton("清空");
	OriCheckBox m_chkTitle=new OriCheckBox("本地标题");
	OriCheckBox m_chkContent=new OriCheckBox("数据内容");
	OriCheckBox m_chkAnnotation=new OriCheckBox("内容标注");
	OriCheckBox m_chkRelation=new OriCheckBox("关联关系");
	OriCheckBox m_chkUserecord=new OriCheckBox("使用记录");
	OriCheckBox m_chkPersonal=new OriCheckBox("人物");
	OriCheckBox m_chkOrg=new OriCheckBox("组织");
	OriCheckBox m_chkEvent=new OriCheckBox("事件");
	OriCheckBox m_chkProc=new OriCheckBox("过程");
	OriCheckBox m_chkTopic=new OriCheckBox("主题类别");
	OriCheckBox m_chkDPersonal=new OriCheckBox("目的姓名");
	OriCheckBox m_chkAppEvent=new OriCheckBox("应用事件");
	OriCheckBox m_chkAppProc=new OriCheckBox("应用过程");
	/**
	 * Result panel on the right: searchProcess fills it with rows, and the time-period listener
	 * passes it the selected period's current flag. It is set to null by clear.
	 */
	InfosnippetMgtPanel isView=null;
	OriSplitPane mainSplit;
	/**
	 * Defaults only: the constructor replaces both with the screen size minus 10 (e.g. a 1920x1080
	 * screen gives 1910x1070), used as the frame's minimum and preferred size.
	 */
	int  frameWidth=800;
	int  frameHeight=600;
	/**
	 * Index in the time-period combo of the entry flagged current, or -1 when there is none; set
	 * by initTimeperiod and reselected by the Clear button.
	 */
	int m_current=-1;
	public InfosnippetSearchFrame()
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension d= tk.getScreenSize();

		frameHeight  = d.height - 10;
		frameWidth  =  d.width - 10;
		isView=new InfosnippetMgtPanel(true);
		isView.setBorder(BorderFactory.createLoweredBevelBorder());
		mainSplit=new OriSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		m_conditon.setLayout(new GridBagLayout());
		m_combTimeperiod.setPreferredSize(new Dimension(100,26));
		m_combTimeperiod.setMinimumSize(new Dimension(100,26));
		m_chkTitle.setPreferredSize(new Dimension(100,24));
		m_chkTitle.setMinimumSize(new Dimension(100,24));
		m_chkContent.setPreferredSize(new Dimension(100,24));
		m_chkContent.setMinimumSize(new Dimension(100,24));
		m_chkAnnotation.setPreferredSize(new Dimension(100,24));
		m_chkAnnotation.setMinimumSize(new Dimension(100,24));
		m_chkRelation.setPreferredSize(new Dimension(100,24));
		m_chkRelation.setMinimumSize(new Dimension(100,24));
		m_chkUserecord.setPreferredSize(new Dimension(100,24));
		m_chkUserecord.setMinimumSize(new Dimension(100,24));
		// All five type boxes start checked, and m_btnClear_actionPerformed returns them to this
		// same state.
		m_chkTitle.setSelected(true);
		m_chkContent.setSelected(true);
		m_chkAnnotation.setSelected(true);
		m_chkRelation.setSelected(true);
		m_chkUserecord.setSelected(true);
		m_chkDPersonal.setMinimumSize(new Dimension(100,24));
		m_chkAppEvent.setMinimumSize(new Dimension(100,24));
		m_chkAppProc.setMinimumSize(new Dimension(100,24));
		m_chkPersonal.setMinimumSize(new Dimension(100,24));
		m_chkOrg.setMinimumSize(new Dimension(100,24));
		m_chkEvent.setMinimumSize(new Dimension(100,24));
		m_chkProc.setMinimumSize(new Dimension(100,24));
		m_chkTopic.setMinimumSize(new Dimension(100,24));
		m_chkDPersonal.setPreferredSize(new Dimension(100,24));
		m_chkAppEvent.setPreferredSize(new Dimension(100,24));
		m_chkAppProc.setPreferredSize(new Dimension(100,24));
		m_chkPersonal.setPreferredSize(new Dimension(100,24));
		m_chkOrg.setPreferredSize(new Dimension(100,24));
		m_chkEvent.setPreferredSize(new Dimension(100,24));
		m_chkProc.setPreferredSize(new Dimension(100,24));
		m_chkTopic.setPreferredSize(new Dimension(100,24));
		
		
		m_Type.setLayout(new GridBagLayout());
		m_Type.add(m_chkTitle,new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Type.add(m_chkContent,new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Type.add(m_chkAnnotation,new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Type.add(m_chkRelation,new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Type.add(m_chkUserecord,new GridBagConstraints(0,2,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Pattern.setLayout(new GridBagLayout());
		m_Pattern.add(m_chkPersonal,new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Pattern.add(m_chkOrg,new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Pattern.add(m_chkEvent,new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Pattern.add(m_chkProc,new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Pattern.add(m_chkTopic,new GridBagConstraints(0,2,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Pattern.add(m_chkDPersonal,new GridBagConstraints(0,3,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Pattern.add(m_chkAppEvent,new GridBagConstraints(1,3,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Pattern.add(m_chkAppProc,new GridBagConstraints(0,4,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		
		// Reports the selected period's current flag to the result panel; with no selection (index
		// -1) it passes false instead of reading a missing item.
		m_combTimeperiod.addActionListener(new java.awt.event.ActionListener(){
			 public void actionPerformed(java.awt.event.ActionEvent e) {
				int idx = m_combTimeperiod.getSelectedIndex();
				if(idx>=0){
					isView.setPercNode(null, m_combTimeperiod.getSelectedJSONObject().optBoolean("current"));
				}else{
					isView.setPercNode(null, false);
				}
			    }});
		// Only the annotation and use-record boxes are parents of pattern groups, so only they
		// need to re-run selectType when toggled.
		m_chkAnnotation.addActionListener(new java.awt.event.ActionListener(){
			 public void actionPerformed(java.awt.event.ActionEvent e) {
				 selectType();
			    }});
		m_chkUserecord.addActionListener(new java.awt.event.ActionListener(){
			 public void actionPerformed(java.awt.event.ActionEvent e) {
				 selectType();
			    }});
		m_btnSearch.addActionListener(new java.awt.event.ActionListener(){
			 public void actionPerformed(java.awt.event.ActionEvent e) {
				 searchProcess();
			    }});
		m_btnClear.addActionListener(new java.awt.event.ActionListener(){
			 public void actionPerformed(java.awt.event.ActionEvent e) {
				 m_btnClear_actionPerformed(e);
			    }});
		m_txtKeyword.setPreferredSize(new Dimension(100,24));
		// The frame listens to the keyword field, and REFRUSH_WINDOW is the command
		// CustomActionCommand matches, so an action on the field starts a search just like the
		// Search button.
		m_txtKeyword.addActionListener(this);
		m_txtKeyword.setActionCommand("REFRUSH_WINDOW");
		m_txtKeyword.setMinimumSize(new Dimension(100,24));
		m_btnSearch.setPreferredSize(new Dimension(70,24));
		m_btnSearch.setMinimumSize(new Dimension(70,24));
		m_btnSearch.setMaximumSize(new Dimension(70,24));
		m_btnClear.setPreferredSize(new Dimension(70,24));
		m_btnClear.setMinimumSize(new Dimension(70,24));
		m_btnClear.setMaximumSize(new Dimension(70,24));
		m_txtTotal.setPreferredSize(new Dimension(60,24));
		m_txtTotal.setMinimumSize(new Dimension(60,24));
		m_txtPage.setPreferredSize(new Dimension(40,24));
		m_txtPage.setMinimumSize(new Dimension(40,24));
		m_txtPerPage.setPreferredSize(new Dimension(40,24));
		m_txtPerPage.setMinimumSize(new Dimension(40,24));
		// Paging starts at page 1 with 10 rows per page, and the total at 0; searchProcess parses
		// the page texts as integers.
		m_txtPerPage.setText("10");
		m_txtPage.setText("1");
		m_txtTotal.setText("0");
		m_Timeperiod.setLayout(new GridBagLayout());
		m_Timeperiod.add(m_combTimeperiod,new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Keyword.setLayout(new GridBagLayout());
		m_Keyword.add(m_txtKeyword,new GridBagConstraints(0,1,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		m_Keyword.add(m_btnSearch,new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,45,10,5),0,0));
		m_Keyword.add(m_btnClear,new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE,new Insets(10,15,10,5),0,0));
		OriPanel panelTotal=new OriPanel();
		panelTotal.setLayout(new GridBagLayout());
		panelTotal.add(m_labTotal,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panelTotal.add(m_txtTotal,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,5,5,5),0,0));
		panelTotal.add(m_labPage,new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panelTotal.add(m_txtPage,new GridBagConstraints(3,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,5,5,5),0,0));
		panelTotal.add(m_labPerPage,new GridBagConstraints(4,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panelTotal.add(m_txtPerPage,new GridBagConstraints(5,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,5,5,5),0,0));
		// The condition panel sits in a scroll pane spanning all six columns beneath the count
		// row, and takes all extra space through weights of 1 in both directions.
		panelTotal.add(new OriScrollPane(m_conditon),new GridBagConstraints(0,1,6,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,5,5,5),0,0));
		m_conditon.add(m_Keyword,new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,5,5,5),0,0));
		m_conditon.add(m_Timeperiod,new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,5,5,5),0,0));
		m_conditon.add(m_Type,new GridBagConstraints(0,2,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,5,5,5),0,0));
		m_conditon.add(m_Pattern,new GridBagConstraints(0,3,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,5,5,5),0,0));
	
		OriPanel panelLeft=new OriPanel();
		panelLeft.setLayout(new BorderLayout());
		panelLeft.add(panelTotal,BorderLayout.CENTER);
		mainSplit.setLeftComponent(panelLeft);
		OriPanel panelRight=new OriPanel();
		panelRight.setBackground(XPCustomThemes.PARTPANEL_BACKCOLOR);
		panelRight.setLayout(new OriPartLayout(new Insets(2, 3, 0, 1)));

		panelRight.add(isView);
		
		mainSplit.setRightComponent(panelRight);
        // The condition side starts 300 pixels wide; the one-touch arrows let the user collapse
        // either side.
        mainSplit.setDividerLocation(300);
		mainSplit.setDividerSize(12);
        mainSplit.setOneTouchExpandable(true);
		XPCustomThemes.changerSplitPanleUI(mainSplit, 1);
		this.setMinimumSize(new Dimension(frameWidth,frameHeight));
		this.setPreferredSize(new Dimension(frameWidth,frameHeight));
		add(mainSplit);
		addComponentListener(this);
		// The combo is filled before the frame is shown, so the current period is preselected.
		// selectType then enables both pattern groups, because their parent boxes start checked.
		initTimeperiod();
		selectType();
		m_txtKeyword.grabFocus();
	}
	public void setWindowTitle(String sTitle)
	{
		m_sTitle = sTitle;
	}
	
	public void setCustomData()
	{
		this.setTitle(m_sTitle);
		this.setResizable(true);
	}
	/**
	 * Detaches the frame's children and drops its references; afterwards getMgtPanel returns null.
	 */
	public void clear() {
		this.removeAll();
		if (mainSplit!=null)
			mainSplit.removeAll();
		mainSplit = null;
		popup = null;
		isView=null;
	}
	protected void finalize() throws Throwable {
		clear();
		super.finalize();
	}

	public InfosnippetMgtPanel getMgtPanel() {
		return isView;
	}
	
	/**
	 * Runs a search when the event carries the REFRUSH_WINDOW command (compared ignoring case);
	 * other commands do nothing.
	 */
	public void CustomActionCommand(ActionEvent _event) {
		 {
			String cmd=_event.getActionCommand();
			if(cmd.equalsIgnoreCase("REFRUSH_WINDOW")){
			
				searchProcess();
			}
		}
	
	}
	/**
	 * Replaces the combo contents with the periods returned by the service, showing each by its
	 * "name" field and remembering which one is current. Any exception is swallowed, leaving
	 * whatever was added before the failure.
	 */
	private void initTimeperiod()
	{
		JSONObject request;
		try {
			request = new JSONObject();
			JSONArray result=(JSONArray)Service.execute("PIPTPService.lookTimeperiods",request);
			m_combTimeperiod.removeAllItems();
			// Reset before the loop, so a stale index from an earlier fill cannot survive a result
			// that has no current entry.
			m_current=-1;
			// A null result adds nothing and leaves m_current at -1. If several entries are
			// flagged current, the last one wins; e.g.
			// [{name:A,current:true},{name:B},{name:C,current:true}] gives m_current = 2.
			for(int i=0;result!=null&&i<result.length();i++)
			{
				m_combTimeperiod.addItem(result.optJSONObject(i), "name");
				boolean iscurrent=result.optJSONObject(i).optBoolean("current");
				if(iscurrent==true)
					m_current=i;
			}
			if(m_current>=0)
				m_combTimeperiod.setSelectedIndex(m_current);
		} catch (Exception ex) {
		}
	}


	public void refurbishView() {
		
		
	}
	@Override
	public void componentResized(ComponentEvent componentEvent) {
		
	}
	@Override
	public void componentMoved(ComponentEvent componentEvent) {
		
	}
	@Override
	public void componentShown(ComponentEvent componentEvent) {
		
	}
	@Override
	public void componentHidden(ComponentEvent componentEvent) {
		
	}
	/**
	 * Enables the five annotation patterns only while the annotation box is checked, and the three
	 * use-record patterns only while the use-record box is checked. It changes only the enabled
	 * state; checked children stay checked when their parent is unchecked.
	 */
	public  void selectType()
	{
		m_chkPersonal.setEnabled(m_chkAnnotation.isSelected());
		m_chkOrg.setEnabled(m_chkAnnotation.isSelected());
		m_chkEvent.setEnabled(m_chkAnnotation.isSelected());
		m_chkProc.setEnabled(m_chkAnnotation.isSelected());
		m_chkTopic.setEnabled(m_chkAnnotation.isSelected());
		m_chkDPersonal.setEnabled(m_chkUserecord.isSelected());
		m_chkAppEvent.setEnabled(m_chkUserecord.isSelected());
		m_chkAppProc.setEnabled(m_chkUserecord.isSelected());
	}
	/**
	 * String form of the command check: returns true when REFRUSH_WINDOW was handled by running a
	 * search, and false so the caller can handle any other command.
	 */
	public boolean  CustomActionCommand(String cmd)
	{
			if(cmd.equalsIgnoreCase("REFRUSH_WINDOW")){
				searchProcess();
				return true;
			}
			return false;
	}
	/**
	 * Builds the condition object from the current widget state, calls the search service, and on
	 * success updates the total field and the result table. Any failure, including a parse error
	 * or a null response, is printed and leaves the display unchanged.
	 */
	public void searchProcess()
	{
		try
		{
			String keyword=m_txtKeyword.getText().trim();
			JSONObject cond=new JSONObject();
			// The tpid of the selected time period is sent as is, even when no period is selected.
			cond.put("tpid", m_combTimeperiod.getSelectedItem("tpid"));
			ArrayList type=new ArrayList();
			ArrayList annopattern=new ArrayList();
			ArrayList usepattern=new ArrayList();
			// Type codes are collected in this fixed order, not the on-screen order. For example,
			// with only title, annotation and relation checked, the list is localtitle,
			// annotation, relation, joined by Utils.changeListToString with the "," separator;
			// with none checked, the "type" key is left out.
			if(m_chkTitle.isSelected()==true)type.add("localtitle");
			if(m_chkContent.isSelected()==true)type.add("UnstructData");
			if(m_chkAnnotation.isSelected()==true)type.add("annotation");
			if(m_chkUserecord.isSelected()==true)type.add("userecord");
			if(m_chkRelation.isSelected()==true)type.add("relation");
			if(!type.isEmpty())
				cond.put("type",Utils.changeListToString(type, "", ","));
			// The parent-type check matters because selectType only disables child boxes. A
			// pattern box left checked under an unchecked annotation box would otherwise still be
			// sent.
			if(type.contains("annotation"))
			{

				// Annotation patterns are sent as the checkbox label text itself, so changing a
				// label here changes the value the service receives.
				if(m_chkPersonal.isSelected()==true)annopattern.add(m_chkPersonal.getText());
				if(m_chkOrg.isSelected()==true)annopattern.add(m_chkOrg.getText());
				if(m_chkEvent.isSelected()==true)annopattern.add(m_chkEvent.getText());
				if(m_chkProc.isSelected()==true)annopattern.add(m_chkProc.getText());
				if(m_chkTopic.isSelected()==true)annopattern.add(m_chkTopic.getText());
			}
			if(!annopattern.isEmpty())
				cond.put("pattern",Utils.changeListToString(annopattern, "", ","));
			if(type.contains("userecord"))
			{
				// Use-record patterns, unlike annotation patterns, are sent as fixed codes
				// independent of the labels.
				if(m_chkDPersonal.isSelected()==true)usepattern.add("destpersonname");
				if(m_chkAppEvent.isSelected()==true)usepattern.add("applyevent");
				if(m_chkAppProc.isSelected()==true)usepattern.add("applyproc");
			}
			if(!usepattern.isEmpty())
				cond.put("usepattern",Utils.changeListToString(usepattern, "", ","));
			// A blank or non-numeric page field makes parseInt throw, which skips the service call
			// and reaches the catch below.
			cond.put("pageNumber", Integer.parseInt(m_txtPage.getText().trim()));
			cond.put("nPerPage", Integer.parseInt(m_txtPerPage.getText().trim()));
			cond.put("keyword",keyword);
			JSONObject response=(JSONObject)Service.execute("PIPSAccessService.searchInfoSnippets",cond,false);
			// Only returncode 1 counts as success; any other code, or a missing one (read as 0),
			// leaves the previous total and rows on screen.
			int retcode = response.optInt("returncode");
    		if (retcode==1) {
    			m_txtTotal.setText(response.optString("total"));
    			isView.setDataToTable(response.optJSONArray("result"));
    		}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Restores the condition widgets to their start state: pattern boxes unchecked, type boxes
	 * checked, keyword empty. It does not reset the paging fields or clear the result table.
	 */
	public void m_btnClear_actionPerformed(ActionEvent e) {
		m_chkDPersonal.setSelected(false);
		m_chkAppEvent.setSelected(false);
		m_chkAppProc.setSelected(false);
		m_chkPersonal.setSelected(false);
		m_chkOrg.setSelected(false);
		m_chkEvent.setSelected(false);
		m_chkProc.setSelected(false);
		m_chkTopic.setSelected(false);
		m_txtKeyword.setText("");
		m_chkTitle.setSelected(true);
		m_chkContent.setSelected(true);
		m_chkAnnotation.setSelected(true);
		m_chkRelation.setSelected(true);
		m_chkUserecord.setSelected(true);
		// Reselects the period that initTimeperiod flagged current, or passes -1 when no period
		// was flagged.
		m_combTimeperiod.setSelectedIndex(m_current);
		// setSelected fires no action event, so refresh the enabled state here
		selectType();
	}
	
}
