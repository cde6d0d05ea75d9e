/*
 * Edits one system authority record as a JSON object with name, code and content keys. The
 * constructor builds the layout in jbInit. Then checkGuiData(1) sets the documents of the name and
 * code fields and ties all three fields to their labels, and start() runs on the finished form.
 * setDataToGui fills the fields from a record, and getDataFromGui reads them back under the same
 * three keys. SystemAuthPanel opens this dialog both to add rows and to modify them.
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
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class SystemAuthConfigDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";

	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();
	OriTextField m_txtName = new OriTextField();
	OriTextField m_txtCode = new OriTextField();
	OriTextArea m_txtContent = new OriTextArea();
	OriLabel m_labCode = new OriLabel();
	OriLabel m_labName = new OriLabel();
	OriLabel m_labContent = new OriLabel();
	OriScrollPane m_contentPane = new OriScrollPane();

	public SystemAuthConfigDlg(String strTitle) {
		// Any exception from building, setting up or starting the dialog is logged and the
		// constructor still returns, so callers always receive an object even when setup stopped
		// partway.
		try {
			m_strTitle = strTitle;
			jbInit();
			checkGuiData(1); // 初始化 GUI
			start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);
		m_labName.setText("权限名称");
		m_labCode.setText("权限编号");
		m_labContent.setText("权限内容");
		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("确认");
		m_btnOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnCancel_actionPerformed(e);
			}
		});
		m_txtName.setMinimumSize(new Dimension(124, 24));
		m_txtName.setPreferredSize(new Dimension(124, 24));
		m_txtCode.setPreferredSize(new Dimension(124, 24));
		m_txtCode.setMinimumSize(new Dimension(124, 24));
		// The content area is wrapped in a scroll pane, and the grid below receives the pane
		// rather than the bare text area.
		m_contentPane.getViewport().add(m_txtContent);
		m_pnlInfo.setPreferredSize(new Dimension(360, 360));
		m_pnlInfo.setMinimumSize(new Dimension(360, 360));
		m_pnlInfo.setOpaque(true);
		panel1.setMinimumSize(new Dimension(580, 350));
		panel1.setPreferredSize(new Dimension(580, 350));
		setMinimumSize(new Dimension(580, 360));
		setPreferredSize(new Dimension(580, 360));
		this.add(panel1, java.awt.BorderLayout.CENTER);
		m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5),
				0, 0));
		m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labCode, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0,
				0));
		m_pnlInfo.add(m_txtCode, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labContent, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5),
				0, 0));
		// The content pane is the only cell weighted on both axes, so it takes all spare height,
		// while the name and code fields only stretch sideways.
		m_pnlInfo.add(m_contentPane, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0));
		// The info panel spans both rows of column 0, leaving OK above Cancel in column 1.
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0,
				0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 10), 0, 0));
	}

	@Override
	public String checkGuiData(int iType)
	{
		// Type 1 sets up the fields and type 2 has no checks. The branch marked for the OK click
		// returns the first error found. Any other type returns null.
		if (iType == 1) // 初始化 GUI
		{
			// Name and code each get their own OriNameDocument with a different size argument,
			// while the content area keeps the document it already has.
			m_txtName.setDocument(new OriNameDocument(512));
			m_txtCode.setDocument(new OriNameDocument(64));
			m_txtName.setLabel(true, m_labName);
			m_txtCode.setLabel(true, m_labCode);
			// Content is linked to its label but the OK branch never tests it, so it may be
			// confirmed empty.
			m_txtContent.setLabel(true, m_labContent);
			return null;
		} else if (iType == 2) {
			return null;
		} else if (iType == 3) // 用户单击确定按钮
		{
			// Name is tested before code, so when both are empty the name's message is the one
			// returned.
			String t = m_txtName.isEmpty();
			if (t != null)
				return t; // 返回非空则有错
			t = m_txtCode.isEmpty();
			if (t != null)
				return t; // 返回非空则有错
		}
		return null;
	}

	@Override
	public void setCustomData() {
		setDisplayMode(2); // 设置为对话框模式
		setTitle(m_strTitle);
	}

	@Override
	public JSONObject getDataFromGui() // 提取画面数据
	{
		JSONObject objData = new JSONObject();
		try {
			// These keys match the column keys SystemAuthPanel declares, and the panel's duplicate
			// check reads "name" from this object.
			objData.put("name", m_txtName.getText().toString());
			objData.put("code", m_txtCode.getText().toString());
			objData.put("content", m_txtContent.getText().toString());
		} catch (JSONException ex) {
			// On a JSON failure the error is logged and the partly filled object is returned.
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	@Override
	public void setDataToGui(JSONObject obj) {
		// A null record is ignored and the fields keep whatever text they already hold.
		if (obj == null)
			return;

		String val = obj.optString("name");
		m_txtName.setText(val);
		val = obj.optString("code");
		m_txtCode.setText(val);
		val = obj.optString("content");
		m_txtContent.setText(val);
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		actionPerformed_Ok(e);
		// After a failed OK, focus goes to the name field, the first one the OK branch tests.
		if (!isOpertionOk()) {
			m_txtName.grabFocus(); // 操作不成功，聚焦
		}
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		actionPerformed_Cancel(e);
	}
}
