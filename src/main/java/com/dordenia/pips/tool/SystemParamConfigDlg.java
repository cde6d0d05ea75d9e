/*
 * Dialog for entering or editing one system parameter as four text values: name, display name,
 * value and description. The constructor lays out the Swing components in jbInit, installs field
 * documents and label links through checkGuiData(1), and then calls start(). getDataFromGui packs
 * the fields into a JSONObject under the keys name, sname, val and desc, and setDataToGui fills
 * the fields back from the same keys, so a table row can be sent through the dialog and read back.
 * The OK and Cancel buttons forward to the base-class handlers, and checkGuiData(3) reports the
 * first required field left empty.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextArea;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class SystemParamConfigDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * Title given to the constructor, kept so setCustomData can apply it.
	 */
	String m_strTitle = "";
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();

	OriTextField m_txtName = new OriTextField();
	OriTextField m_txtSName = new OriTextField();
	OriTextArea m_txtVal = new OriTextArea();
	OriTextArea m_txtDesc = new OriTextArea();

	OriLabel m_labSName = new OriLabel();
	OriLabel m_labName = new OriLabel();
	OriLabel m_labDesc = new OriLabel();
	OriLabel m_labVal = new OriLabel();

	OriScrollPane m_descPane = new OriScrollPane();
	OriScrollPane m_valPane = new OriScrollPane();

/***************************************************************************
 *   <br>功能说明：构造
 ***************************************************************************/
	public SystemParamConfigDlg(String strTitle) {
		// Setup runs in a fixed order: components are laid out, then given their documents and
		// label links, and only after that is start() called. Any exception from these steps is
		// logged and swallowed, so the constructor still returns an object even if setup stopped
		// partway.
		try {
			m_strTitle = strTitle;
            jbInit();
			checkGuiData(1);
            start();
        }
        catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
	}
/***************************************************************************
 *   <br>功能说明：初始化界面
 ***************************************************************************/
	void jbInit() throws Exception {
		//	组件初始化
		{
			panel1.setLayout(gridBagLayout1);
			m_pnlInfo.setLayout(gridBagLayout2);
			m_labName.setText("参数名称");
			m_labSName.setText("显示名称");
			m_labVal.setText("参数赋值");
			m_labDesc.setText("参数描述");

			m_btnOK.setMaximumSize(new Dimension(70, 24));
			m_btnOK.setMinimumSize(new Dimension(70, 24));
			m_btnOK.setPreferredSize(new Dimension(70, 24));
			m_btnOK.setText("确认");
			m_btnOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_btnOK_actionPerformed(e);
				}
			});
			m_btnCancel.setMaximumSize(new Dimension(70, 24));
			m_btnCancel.setMinimumSize(new Dimension(70, 24));
			m_btnCancel.setPreferredSize(new Dimension(70, 24));
			m_btnCancel.setText("取消");
			m_btnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_btnCancel_actionPerformed(e);
				}
			});

			m_txtName.setMinimumSize(new Dimension(124, 24));
			m_txtName.setPreferredSize(new Dimension(124, 24));
			m_txtSName.setPreferredSize(new Dimension(124, 24));
			m_txtSName.setMinimumSize(new Dimension(124, 24));

			// The text areas live inside scroll-pane viewports, and the layout below adds the
			// panes rather than the areas themselves.
			m_valPane.getViewport().add(m_txtVal);
			m_descPane.getViewport().add(m_txtDesc);
		}

		//	界面布局
		{
			m_pnlInfo.setPreferredSize(new Dimension(360, 460));
			m_pnlInfo.setMinimumSize(new Dimension(360, 460));
			m_pnlInfo.setOpaque(true);
			panel1.setMinimumSize(new Dimension(580, 550));
			panel1.setPreferredSize(new Dimension(580, 550));
			setMinimumSize(new Dimension(580, 560));
			setPreferredSize(new Dimension(580, 560));
			add(panel1, BorderLayout.CENTER);

			// The info panel is a two-column grid: labels sit in column 0 with no stretch, and
			// inputs sit in column 1 with weightx 1.0, so the inputs take all extra width.
			m_pnlInfo.add(m_labName,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_txtName,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_labSName,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_txtSName,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_labVal,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 5, 5, 5), 0, 0));
			// The value and description panes both have weighty 1.0, so extra height is split
			// between these two rows while the single-line name rows keep their height.
			m_pnlInfo.add(m_valPane,
				new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_labDesc,
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_descPane,
				new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
					, new Insets(0, 5, 5, 5), 0, 0));

			// In the outer grid the info panel spans rows 0 and 1 of column 0 and stretches both
			// ways; OK and Cancel are stacked in column 1 at a fixed 70x24.
			panel1.add(m_pnlInfo, 
				new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
					, new Insets(2, 2, 2, 2), 0, 0));
			panel1.add(m_btnOK,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(10, 10, 10, 10), 0, 0));
			panel1.add(m_btnCancel,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 10, 0, 10), 0, 0));
		}
	}
/***************************************************************************
 *   <br>功能说明：检查当前界面的数据是否合法；如果返回不为空，则表示用户输入信息有错
 *   <br>iType=1，界面通用配置，显示界面判定；iType=2，修改界面通用配置，显示界面判定；iType=3，数据合法性判定
 ***************************************************************************/
	public String checkGuiData(int iType) {
		// Type 1 is the setup pass called from the constructor: it swaps each input's document for
		// an OriNameDocument or OriStrDocument built with a size argument, and links name, display
		// name and value to their labels with a true flag. The description gets no label link.
		if(iType == 1) {
			m_txtName.setDocument(new OriNameDocument(512));
			m_txtSName.setDocument(new OriStrDocument(64));
			m_txtVal.setDocument(new OriStrDocument(1024));
			m_txtDesc.setDocument(new OriStrDocument(1024));

			m_txtName.setLabel(true, m_labName);
			m_txtSName.setLabel(true, m_labSName);
			m_txtVal.setLabel(true, m_labVal);
			
			return null;	
		}
		else if(iType == 2) {
			
			return null;
		}
		else if(iType == 3) {
			// Type 3 checks the fields in the order name, display name, value and returns the
			// first non-null message from isEmpty. The description is never checked, and type 2 or
			// any other value returns null.
			String t = m_txtName.isEmpty();
			if(t != null) {
				return t;
			}
			t = m_txtSName.isEmpty();
			if(t != null) {
				return t;
			}
			t = m_txtVal.isEmpty();
			if(t != null) {
				return t;
			}
		}
		
		return null;
	}
/***************************************************************************
 *   <br>功能说明：个性化配置本界面
 ***************************************************************************/
	public void setCustomData() {
		// Applies display mode 2 and the title stored by the constructor.
		this.setDisplayMode(2);
		setTitle(m_strTitle);
	}
/***************************************************************************
 *   <br>功能说明：获取界面的当前显示的内容，并封装为JSONObject后，返回给调用者
 ***************************************************************************/
	public JSONObject getDataFromGui() {
		// These keys must match those read by setDataToGui and the table keys in SystemParamPanel.
		// If a put throws JSONException, it is logged and the object is returned with only the
		// keys written so far.
		JSONObject objData = new JSONObject();
		try {
			
			objData.put("name", m_txtName.getText().toString());
			
			objData.put("sname", m_txtSName.getText().toString());
			
			objData.put("val", m_txtVal.getText().toString());
			
			objData.put("desc", m_txtDesc.getText().toString());
		}
		catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}
/***************************************************************************
 *   <br>功能说明：显示给定的JSONObject到当前界面
 ***************************************************************************/
	public void setDataToGui(JSONObject _obj) {
		// A null object leaves every field as it is.
		if(_obj == null) {
			return;
		}
		
		// Fields are filled from the same four keys that getDataFromGui writes, so passing its
		// result back here reproduces the dialog contents.
		String val = _obj.optString("name");
		m_txtName.setText(val);

		val = _obj.optString("sname");
		m_txtSName.setText(val);

		val = _obj.optString("val");
		m_txtVal.setText(val);

		val = _obj.optString("desc");
		m_txtDesc.setText(val);
		
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		// After the base OK handling, a failed operation moves focus back to the name field so the
		// user can correct the input.
		this.actionPerformed_Ok(e);
		if(this.isOpertionOk() == false) {
			m_txtName.grabFocus();
		}
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		this.actionPerformed_Cancel(e);
	}
}
