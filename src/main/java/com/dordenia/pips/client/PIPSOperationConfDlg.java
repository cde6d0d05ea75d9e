/*
 * A dialog that backs up or restores the information library to or from a file and shows the
 * progress of the server-side task. On construction it lays out its controls, loads the time
 * periods into a list, proposes a default backup file path, and then calls start(). The Backup and
 * Recover buttons send the file path to a PIPTPService call that returns a task id, disable both
 * buttons, and start a java.util.Timer. The timer's Rotator calls touchProcessbar every 100 ms to
 * read that task's progress, result and status. When the status reaches 3, touchProcessbar stops
 * the timer and re-enables the buttons. The fields m_taskid and timer are the state shared between
 * the button handlers and the polling.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriList;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextArea;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriExtFileFilter;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileFilter;

public class PIPSOperationConfDlg extends OriConfDlg
{
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    String m_strTitle="";

    OriButton m_btnBackup = new OriButton("备份");
    OriButton m_btnRecover = new OriButton("恢复");
    OriButton m_btnCancel = new OriButton();
    OriList m_timeperiods = new OriList();
    JProgressBar m_processbar = new JProgressBar();
    boolean isOperationOk = false;
    OriLabel m_labPath = new OriLabel("信息库备份文件");
    OriTextField m_txtPath = new OriTextField();
    OriButton m_btnPath = new OriButton("选择");
    OriTextArea m_txtResult = new OriTextArea();
    OriLabel m_labResult = new OriLabel("操作结果");
    OriLabel m_labprocess = new OriLabel("操作进度");

    /**
     * Non-null only while a backup or restore is being polled. touchProcessbar cancels and clears
     * it once the task is finished.
     */
    Timer timer = null;
    Rotator rotator = null;
    int nBarPos = 0;
    int m_iMaxnum = 100;
    /**
     * Id returned by pipsBackup or pipsRecover. touchProcessbar sends it as the "id" condition to
     * lookSystemTasks.
     */
    String m_taskid = "";
    String m_username = "";

    /**
     * The order matters: jbInit builds the controls that checkGuiData(1) fills, and both run
     * before start(). Any exception is logged through OriLog rather than thrown, so the dialog
     * object is still created.
     */
    public PIPSOperationConfDlg(String strTitle, String uname) {
        try {
            m_username = uname;
            m_strTitle = strTitle;
            jbInit();
            checkGuiData(1);
            start();
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    void jbInit() throws Exception
    {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_btnBackup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_btnBackup_actionPerformed(e);
            }
        });
        m_btnPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_btnPath_actionPerformed(e);
            }
        });
        m_btnRecover.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_btnRecover_actionPerformed(e);
            }
        });
        m_processbar.setMaximumSize(new Dimension(32767, 25));
        m_processbar.setMinimumSize(new Dimension(10, 25));
        m_processbar.setPreferredSize(new Dimension(148, 25));
        m_processbar.setMinimum(0);
        m_processbar.setMaximum(100);
        m_btnPath.setMaximumSize(new Dimension(70, 24));
        m_btnPath.setMinimumSize(new Dimension(70, 24));
        m_btnRecover.setMaximumSize(new Dimension(70, 24));
        m_btnRecover.setMinimumSize(new Dimension(70, 24));
        m_btnRecover.setPreferredSize(new Dimension(70, 24));
        m_btnBackup.setMaximumSize(new Dimension(70, 24));
        m_btnBackup.setMinimumSize(new Dimension(70, 24));
        m_btnBackup.setPreferredSize(new Dimension(70, 24));
        m_btnCancel.setMaximumSize(new Dimension(70, 24));
        m_btnCancel.setMinimumSize(new Dimension(70, 24));
        m_btnCancel.setPreferredSize(new Dimension(70, 24));
        m_btnCancel.setText("关闭");
        m_btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_btnCancel_actionPerformed(e);
            }
        });
        m_timeperiods.setVisibleRowCount(4);
        m_pnlInfo.setPreferredSize(new Dimension(460, 260));
        m_pnlInfo.setMinimumSize(new Dimension(460, 260));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(680, 500));
        panel1.setPreferredSize(new Dimension(680, 500));
        setMinimumSize(new Dimension(680, 510));
        setPreferredSize(new Dimension(680, 510));
        add(panel1, "Center");
        // In the info panel, the time-period list in row 0 and the result area in row 6 take the
        // vertical space, with weights 1.0 and 2.0. The result area therefore gets about twice as
        // much extra height as the list.
        m_pnlInfo.add(new OriScrollPane(m_timeperiods), new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
        	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labPath, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtPath, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
        	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_btnPath, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
        	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labprocess, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
        	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_processbar, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0
        	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labResult, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
        	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(new OriScrollPane(m_txtResult), new GridBagConstraints(0, 6, 2, 1, 1.0, 2.0
        	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The info panel spans four rows in column 0, and the three buttons stack in column 1
        // beside it.
        panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2,
                2, 2, 2), 0, 0));
        panel1.add(m_btnBackup, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10,
                10), 0, 0));
        panel1.add(m_btnRecover, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10,
                10), 0, 0));
        panel1.add(m_btnCancel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
        		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0,
                0));
    }

    /**
     * Only mode 1 does any work: it reloads the period list, clears the result text and sets the
     * default path. Mode 2 and other values change nothing, and every call returns null.
     */
    public String checkGuiData(int iType)
    {
    	if (iType == 1 ){
    		initTimeperiod();
    		m_txtResult.setText("");
    		// Builds USER_DIR/backup/<username>_<yyyyMMdd>.ori with the platform file separator.
    		// For a user named "abc", the file name is abc_ followed by the eight-digit day and
    		// ".ori".
    		m_txtPath.setText(Utils.USER_DIR+Utils.FILE_SEPARATOR+"backup"+Utils.FILE_SEPARATOR+m_username+"_"+DateUtils.formatDate(new Date(), "yyyyMMdd")+".ori");
    	} else if (iType == 2 ){
    	}
        return null;
    }

    /**
     * 初始化时段信息
     */
	private void initTimeperiod()
	{
		try{
			JSONObject cond = new JSONObject();
			JSONArray tps = (JSONArray)Service.execute("PIPTPService.lookTimeperiods", cond);
			for(int i = 0; tps!=null && i < tps.length(); i++){
				// Each period is copied through its JSON text into a new JSONObject before being
				// added with "name" as its display key. A null result adds nothing, and errors are
				// only printed.
				m_timeperiods.addItem(new JSONObject(tps.optJSONObject(i).toString()),  "name");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    public void setCustomData()
    {
        setDisplayMode(2);
        setTitle(m_strTitle);
        setDlgType(3);
    }

    public Object getDataFromGui()
    {
    	JSONObject objData=new JSONObject();
        return objData;
    }

    public void setDataToGui( JSONObject obj)
    {
    }

    void m_btnOK_actionPerformed(ActionEvent e) {
        actionPerformed_Ok(e, true);
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }

    public boolean isOpertionOk() {
        return isOperationOk;
    }

	/**
	 * 备份处理
	 */
	void m_btnBackup_actionPerformed(ActionEvent e)
	{
		try{
			// A blank path stops here with a warning, before any service call.
			String path = m_txtPath.getText().trim();
			if (path.length() == 0){
				OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择或输入保存的信息库备份文件名！");
				return;
			}
			JSONObject obj = new JSONObject();
			// The request always carries an empty "tpids" string together with the chosen file
			// name.
			obj.put("tpids", "");
			obj.put("filename", path);
			m_taskid = (String)Service.execute("PIPTPService.pipsBackup", obj);
			// Both buttons stay disabled until touchProcessbar sees status 3, so only one timer is
			// started per running task.
			m_btnBackup.setEnabled(false);
			m_btnRecover.setEnabled(false);
			timer = new Timer();
			rotator = new Rotator();
			// The first poll runs after 300 ms and then repeats every 100 ms on the Timer's own
			// background thread.
			timer.schedule(rotator, 300, 100);
		}catch(Exception ex){
			 OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
		}
	}

	/**
	 * 恢复处理
	 */
	void m_btnRecover_actionPerformed(ActionEvent e)
	{
		try{
			String path = m_txtPath.getText().trim();
			if (path.length() == 0){
				OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择需要恢复的信息库备份文件！");
				return;
			}
			// If the user declines the data-loss confirmation, nothing is sent and the buttons
			// stay enabled.
			if ( !OriPrintf.OPTION_QUESTION(this, "恢复数据将会导致之前的数据丢失，是否确认恢复？") )
				return;
			JSONObject obj = new JSONObject();
			obj.put("tpids", "");
			obj.put("filename", path);
			m_taskid = (String)Service.execute("PIPTPService.pipsRecover", obj);
			m_btnBackup.setEnabled(false);
			m_btnRecover.setEnabled(false);
			timer = new Timer();
			rotator = new Rotator();
			timer.schedule(rotator, 300, 100);
		}catch(Exception ex){
			 OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
		}
	}

	/**
	 * 显示备份文件选择路径
	 */
	void m_btnPath_actionPerformed(ActionEvent e)
	{
		FileFilter imgType = new OriExtFileFilter(" files", new String[] { ".ori", "所有文件" });
		File f = new File(m_txtPath.getText().trim());
		// The chooser opens in the folder of the current path. For a path with no parent,
		// getParent is null and JFileChooser uses its default directory.
		JFileChooser chooser = new JFileChooser(f.getParent());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.addChoosableFileFilter(imgType);
		chooser.setDialogTitle("选择信息库备份文件");
		int i = chooser.showDialog(this, "选择");
		// The path field changes only when the user approves a file, and it then holds the
		// absolute path.
		if (i == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			m_txtPath.setText(file.getAbsolutePath());
		}
	}

	/**
	 * Sets the progress bar's upper bound, which starts at 100, so the task's progress values must
	 * be on the same scale.
	 */
	public void setMaxinum(int maxnum)
	{
		m_iMaxnum = maxnum;
		m_processbar.setMaximum(m_iMaxnum);
	}

	/**
	 * Runs on the timer thread once per tick. An empty result or an exception leaves the display
	 * unchanged and polling continues on the next tick.
	 */
	public void touchProcessbar()
	{
		try{
			JSONObject cond = new JSONObject();
			cond.put("id", m_taskid);
			JSONArray taskdata = (JSONArray) Service.execute("PIPSSysService.lookSystemTasks", cond);
			if (taskdata!=null && taskdata.length()>0) {
				JSONObject task = taskdata.optJSONObject(0);
				double progress = task.optDouble("progress");
				// The cast truncates, so a progress of 57.9 shows as 57.
				m_processbar.setValue((int)progress);
				String result = task.optString("result");
				m_txtResult.setText(result);
				// 判断是否已经完成
				int status = task.optInt("status");
				// Status 3 is the only value that ends polling. Any other status keeps the timer
				// running and the buttons disabled.
				if (status==3) {
					timer.cancel();
					timer = null;
					rotator = null;
					m_btnBackup.setEnabled(true);
					m_btnRecover.setEnabled(true);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A TimerTask whose only job is to call touchProcessbar on each tick of the schedule set in
	 * the backup and restore handlers.
	 */
	class Rotator extends TimerTask {

        public void run()
        {
        	touchProcessbar();
        }
    }

}
