/*
 * Dialog for entering or editing one rule: a name, a content text, a description and a checkbox,
 * with labels on the left and OK/Cancel buttons in a right-hand column. The constructor stores the
 * title and type, builds the components in jbInit, sets up the text documents through
 * checkGuiData(1) and then calls start(). setCustomData supplies the display mode and title to the
 * base dialog. setDataToGui fills the fields from a JSON object and getDataFromGui reads them
 * back, so the keys name, val, desc and vtype round-trip, and the constructor's type is added on
 * the way out.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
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
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class RuleValueConfigDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();
	OriTextField m_txtName = new OriTextField();
	OriTextArea m_txtVal = new OriTextArea();
	OriTextArea m_txtDesc = new OriTextArea();
	OriCheckBox m_chkMain = new OriCheckBox("是否为主信息片段");
	OriLabel m_labName = new OriLabel();
	OriLabel m_labDesc = new OriLabel();
	OriLabel m_labVal = new OriLabel();
	OriScrollPane m_descPane = new OriScrollPane();
	OriScrollPane m_valPane = new OriScrollPane();
	/**
	 * Copied into every result of getDataFromGui under the key type; it is never shown in the
	 * form.
	 */
	String type = "";

	public RuleValueConfigDlg(String strTitle, String type) {
		try {
			this.type = type;
			m_strTitle = strTitle;
			jbInit();
			// checkGuiData(1) must run after jbInit, because it swaps the documents of text
			// components that jbInit has already created and placed.
			checkGuiData(1);
			start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);

		m_labName.setText("规则名称");
		m_labVal.setText("规则内容");
		m_labDesc.setText("规则描述");
		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("确认");
		m_btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnCancel_actionPerformed(e);
			}
		});
		m_txtName.setMinimumSize(new Dimension(124, 24));
		m_txtName.setPreferredSize(new Dimension(124, 24));
		// The two text areas sit inside scroll pane viewports, so long content and descriptions
		// scroll instead of stretching the grid.
		m_valPane.getViewport().add(m_txtVal);
		m_descPane.getViewport().add(m_txtDesc);
		m_pnlInfo.setPreferredSize(new Dimension(360, 460));
		m_pnlInfo.setMinimumSize(new Dimension(360, 460));
		m_pnlInfo.setOpaque(true);
		panel1.setMinimumSize(new Dimension(580, 450));
		panel1.setPreferredSize(new Dimension(580, 450));
		setMinimumSize(new Dimension(580, 460));
		setPreferredSize(new Dimension(580, 460));
		this.add(panel1, BorderLayout.CENTER);
		// Info grid: column 0 holds the labels with no weight, and column 1 takes all horizontal
		// weight. Only the content and description rows have weighty 1.0, so they share the extra
		// height while the name and checkbox rows keep their preferred height.
		m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_chkMain, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labVal, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_valPane, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labDesc, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_descPane, new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		// Outer grid: the info panel spans both rows of column 0 and takes all spare space. OK and
		// Cancel sit in column 1, rows 0 and 1, at their fixed 70x24 size.
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	}

	@Override
	public String checkGuiData(int iType) {
		if (iType == 1) {
			m_txtName.setDocument(new OriNameDocument(512));
			m_txtVal.setDocument(new OriStrDocument(1024));
			m_txtDesc.setDocument(new OriStrDocument(1024));
			m_txtName.setLabel(true, m_labName);
		} else if (iType == 2) {

		} else if (iType == 3) {
			String t = m_txtName.isEmpty();
			if (t != null)
				return t;
		}
		return null;
	}

	@Override
	public void setCustomData() {
		// 设置窗口的显示类型
		setDisplayMode(2);
		// 此处设置窗口的标题
		setTitle(m_strTitle);
	}

	@Override
	public JSONObject getDataFromGui() {
		// A new object is built on each call. A JSONException from put is logged, and the partly
		// filled object is still returned.
		JSONObject objData = new JSONObject();
		try {
			objData.put("name", m_txtName.getText().toString());
			objData.put("val", m_txtVal.getText().toString());
			objData.put("desc", m_txtDesc.getText().toString());
			// A checked box maps to vtype 1 and an unchecked one to 0, which matches the test in
			// setDataToGui.
			if(m_chkMain.isSelected()) {
				objData.put("vtype", 1);
			}else {
				objData.put("vtype", 0);
			}
			objData.put("type", type);
		} catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	@Override
	public void setDataToGui(JSONObject _obj) {
		// A null object leaves every field unchanged.
		if (_obj == null) {
			return;
		}
		String val = _obj.optString("name");
		m_txtName.setText(val);
		val = _obj.optString("val");
		m_txtVal.setText(val);
		val = _obj.optString("desc");
		m_txtDesc.setText(val);
		// A missing vtype counts as 0, so only a value of exactly 1 ticks the checkbox.
		int main = _obj.optInt("vtype", 0);
		m_chkMain.setSelected(main == 1);
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		this.actionPerformed_Ok(e);
		// After the base OK handling, a failed operation moves focus back to the name field, the
		// only field that checkGuiData(3) checks.
		if (!isOpertionOk())
			m_txtName.grabFocus();
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		this.actionPerformed_Cancel(e);
	}

}
