/*
 * Pops up a dialog that embeds an information snippet search frame, so the user can search for
 * snippets and choose one or more with the 选择 button. The constructor stores the title, lays out
 * the controls in jbInit, runs checkGuiData(1) and calls start(). Callers then read the choice
 * through getDataFromGui or getDataFromGuis, which both ask the search frame's management panel
 * for its current selection. The dialog does no input checking and ignores preset data.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.client.InfosnippetSearchFrame;
import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * 选择信息片段弹出框
 */
public class ISSelectConfDlg extends OriConfDlg
{
    /**
     * panel1 is the dialog's content, added at its centre; m_pnlInfo holds the search frame and
     * sits inside panel1.
     */
    JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();

    /**
     * Dialog title, stored before jbInit and start() run; setCustomData applies it.
     */
    String m_strTitle = "";
	//工具条按钮
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();

	//信息片段检索界面(包括工具条区域)
	InfosnippetSearchFrame m_searchframe = new InfosnippetSearchFrame();

	public ISSelectConfDlg(String strTitle)
	{
		super();
		
		try
		{
            m_strTitle = strTitle;
			
            // Field initializers have already created the buttons and the search frame, so jbInit
            // can size and place them.
            jbInit();
			checkGuiData(1);
			start();
		}
		catch(Exception ex)
		{
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));	
		}
	}

	//*****************************************************
	//工具方法
	//*****************************************************
	void jbInit() throws Exception
	{		
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);
		
		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("选择");
		m_btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_btnCancel_actionPerformed(e);
			}
		});
		
		m_pnlInfo.setPreferredSize(new Dimension(360, 260));
		m_pnlInfo.setMinimumSize(new Dimension(360, 260));
		m_pnlInfo.setOpaque(true);		
		
		// Content is 980 by 580 inside a dialog of 980 by 590.
		panel1.setMinimumSize(new Dimension(980, 580));
        panel1.setPreferredSize(new Dimension(980, 580));

		this.setMinimumSize(new Dimension(980, 590));
		this.setPreferredSize(new Dimension(980, 590));
		this.add(panel1, BorderLayout.CENTER);	
		
		m_pnlInfo.add(m_searchframe,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.1
				,GridBagConstraints.NORTHWEST
				, GridBagConstraints.BOTH
				, new Insets(0, 5, 5, 5)
				, 0, 0));	
				
		//panel1
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
			, GridBagConstraints.NORTHWEST
			, GridBagConstraints.BOTH
			, new Insets(2, 2, 2, 2)
			, 0, 0));
	
		// The buttons sit in a second grid column, OK in row 0 and Cancel in row 1, with zero
		// weight and no fill. The search panel spans both rows with weight 1, so it takes all
		// extra space.
		panel1.add(m_btnOK,
							 new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
		, GridBagConstraints.NORTHWEST
		, GridBagConstraints.NONE
		, new Insets(10, 10, 10, 10), 0, 0));
		panel1.add(m_btnCancel,
							 new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
		, GridBagConstraints.NORTHWEST
		, GridBagConstraints.NONE
		, new Insets(0, 10, 0, 10), 0, 0));

	}
	
	//*****************************************************
	//需要被重写的方法
	//*****************************************************

	/** 校验输入内容是否正确，若正确返回null，若错误返回错误信息
	 * iType为1表示数据界面显示前调用，可根据该值，对数据预先进行相应的处理
	 * iType为2表示数据界面数据确保前调用，可根据该值，获取相应的数据，并存放于矩阵中 */
	public String checkGuiData( int iType )
	{
		// Every iType returns null, so by this method's own contract any input passes.
		if(iType==1) 
		{
			return null;
		}
		else if(iType==2) return null;
		else return null;
	}

    /** 设置界面属性 */
	public void setCustomData()
	{
		//设置弹出窗口的内部显示模式
        setDisplayMode(2);

        //设置对话框标题
        setTitle(m_strTitle);
		//设置对话框内容状态
		setDlgType( 3 );       
	}
	
	//*****************************************************
	//其它方法
	//*****************************************************

	/** 获取界面数据 */
	@Override
	public JSONObject getDataFromGui()
	{
		// Single-snippet form; openOtherWindow in ISOtherMgtPanel uses the plural getDataFromGuis
		// to take every selected snippet.
		return m_searchframe.getMgtPanel().getSeletedDataFromGui();
	}

	/** 获取界面数据 */
	public JSONArray getDataFromGuis()
	{
		return m_searchframe.getMgtPanel().getSeletedDatasFromGui();
	}

	/**
	 * 设置界面数据
	 * @param _obj 
	 */
	public void setDataToGui(JSONObject _obj)
	{
		// Any object passed in leaves the dialog unchanged.
		if(_obj==null) return;
	}

	void m_btnOK_actionPerformed(ActionEvent e)
	{
		// OK hands the event to actionPerformed_Ok with true, while Cancel hands it to
		// actionPerformed_Cancel.
		this.actionPerformed_Ok(e, true);
	}

	
	void m_btnCancel_actionPerformed(ActionEvent e)
	{
		this.actionPerformed_Cancel(e);
	}


}
