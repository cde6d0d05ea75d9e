/*
 * Edits one semantic rule as a JSON object that holds a name, a comma-joined string of the dnames
 * of the checked field entries, a description and the type passed in at construction. The
 * constructor builds the layout in jbInit. Then checkGuiData(1) sets up the text documents, ties
 * the fields to their labels and fills the checked list from ./config/pips/pipsfield.xml.
 * getDataFromGui reads the form into the JSON object, and setDataToGui loads one back by checking
 * entries on their dname. The OK and Cancel buttons hand off to the base dialog's
 * actionPerformed_Ok and actionPerformed_Cancel, and a failed OK puts focus back on the name
 * field.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckedList;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextArea;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

public class SemanticRuleValueConfigDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";

	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();
	OriTextField m_txtName = new OriTextField();
	OriCheckedList m_checkVal = new OriCheckedList();
	OriTextArea m_txtDesc = new OriTextArea();
	OriLabel m_labName = new OriLabel();
	OriLabel m_labDesc = new OriLabel();
	OriLabel m_labVal = new OriLabel();
	OriScrollPane m_descPane = new OriScrollPane();
	OriScrollPane m_valPane = new OriScrollPane();

	/**
	 * Copied unchanged into the "type" key of every object getDataFromGui builds; the dialog never
	 * shows or edits it.
	 */
	String type = "";

	public SemanticRuleValueConfigDlg(String strTitle, String type) {
		// Order matters: jbInit sets the label texts and places the components before
		// checkGuiData(1) links them, and start() runs last on the finished form. Any exception
		// from these steps is logged here and the constructor returns with the dialog only as far
		// built as it got. This includes anything other than a JSONException thrown out of
		// initPipsField.
		try {
			this.type = type;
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
		m_labName.setText("规则名称");
		m_labVal.setText("规则内容");
		m_labDesc.setText("规则描述");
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
		// The checked list and the description area are wrapped in scroll panes, and the grid
		// below receives the panes rather than the bare components.
		m_valPane.getViewport().add(m_checkVal);
		m_descPane.getViewport().add(m_txtDesc);
		m_pnlInfo.setPreferredSize(new Dimension(360, 460));
		m_pnlInfo.setMinimumSize(new Dimension(360, 460));
		m_pnlInfo.setOpaque(true);
		panel1.setMinimumSize(new Dimension(580, 350));
		panel1.setPreferredSize(new Dimension(580, 350));
		setMinimumSize(new Dimension(580, 360));
		setPreferredSize(new Dimension(580, 360));
		this.add(panel1, java.awt.BorderLayout.CENTER);
		m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5),
				0, 0));
		m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5),
				0, 0));
		m_pnlInfo.add(m_labVal, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0,
				0));
		// The value pane and the description pane both carry 1.0 weight on both axes, so they
		// share the spare height, while the name row only stretches sideways.
		m_pnlInfo.add(m_valPane, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labDesc, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0,
				0));
		m_pnlInfo.add(m_descPane, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0));
		// The info panel spans both grid rows of column 0, which leaves OK above Cancel in column
		// 1 beside it.
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0,
				0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 10), 0, 0));
	}

	@Override
	public String checkGuiData(int iType)
	{
		// Type 1 sets up the fields and fills the list, and type 2 has no checks. The branch
		// marked for the OK click returns the first error message it finds. Any other type falls
		// through to null.
		if (iType == 1) // 初始化 GUI
		{
			m_txtName.setDocument(new OriNameDocument(512));
			m_txtDesc.setDocument(new OriStrDocument(1024));
			m_txtName.setLabel(true, m_labName);
			m_checkVal.setLabel(true, m_labVal);
			initPipsField(); // 初始化多选处
			return null;
		} else if (iType == 2) {
			return null;
		} else if (iType == 3) // 用户单击确定按钮
		{
			// The name is checked before the value list, so when both are empty only the name's
			// message comes back.
			String t = m_txtName.isEmpty();
			if (t != null)
				return t; // 返回非空则有错
			t = m_checkVal.isEmpty();
			if (t != null)
				return t; // 返回非空则有错
		}
		return null;
	}

	private void initPipsField() {
		String filename = "./config/pips/pipsfield.xml";
		try {
			// When getDataFromFile returns null the method returns quietly and the list stays
			// empty; data that will not parse logs an error and also leaves it empty.
			String data = FileUtils.getDataFromFile(filename);
			if (data == null) {
				return;
			}
			JSONArray datas = Utils.getJSONArrayFromElements(data);
			if (datas == null) {
				OriLog.getLogger(getClass()).error("解析 " + filename + " 数据失败！");
				return;
			}

			for (int i = 0; datas != null && i < datas.length(); i++) {
				JSONObject item = datas.optJSONObject(i);
				String domain = item.optString("domain");
				// Only entries whose domain matches one of these four, ignoring case, become
				// choices. Each kept entry is copied down to just name, sname and dname, and the
				// list displays it by name.
				if (domain.equalsIgnoreCase("内容要素域") ||
						domain.equalsIgnoreCase("知识类别域") ||
						domain.equalsIgnoreCase("归属域") ||
						domain.equalsIgnoreCase("创建域")) {
					JSONObject obj = new JSONObject();
					obj.put("name", item.optString("name"));
					obj.put("sname", item.optString("sname"));
					obj.put("dname", item.optString("dname"));
					m_checkVal.addItem(obj, "name");
				}
			}
		} catch (JSONException ex) {
			// Only JSONException is handled here; other exceptions reach the constructor's catch.
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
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
			objData.put("name", m_txtName.getText().toString());
			JSONArray vals = m_checkVal.getAllValues();
			StringBuilder val = new StringBuilder();
			// Relies on row i of getAllValues being the same row that getCheck(i) reads, so the
			// values and the check marks must stay in the same order.
			for (int i = 0; vals != null && i < vals.length(); i++) {
				if (m_checkVal.getCheck(i)) {
					String dname = vals.getJSONObject(i).optString("dname");
					val.append(dname).append(",");
				}
			}
			// Drops the trailing comma left by the loop. For example, checked dnames a and b build
			// "a,b," and become "a,b". With nothing checked val stays empty.
			if (val.length() > 0) val = val.deleteCharAt(val.length() - 1);
			objData.put("val", val.toString());
			objData.put("desc", m_txtDesc.getText().toString());
			objData.put("type", type);
		} catch (JSONException ex) {
			// On a JSON failure the error is logged and the object is returned holding only the
			// keys put before the failure.
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	@Override
	public void setDataToGui(JSONObject obj) {
		if (obj == null)
			return;

		// Missing keys are read with optString rather than a throwing getter, so a partial object
		// still loads.
		String val = obj.optString("name");
		m_txtName.setText(val);
		val = obj.optString("val");
		// Each element of the list made from val is passed to setCheck keyed on dname. Checks are
		// only ever set here, never cleared, so an entry checked before this call stays checked.
		List<String> vals = Utils.changeStringToList(val);
		for (int i = 0; vals != null && i < vals.size(); i++) {
			m_checkVal.setCheck("dname", vals.get(i), true);
		}
		val = obj.optString("desc");
		m_txtDesc.setText(val);
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		actionPerformed_Ok(e);
		// When isOpertionOk reports failure, focus returns to the name field, which is the first
		// field the OK branch of checkGuiData tests.
		if (!isOpertionOk()) {
			m_txtName.grabFocus(); // 操作不成功，聚焦
		}
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		actionPerformed_Cancel(e);
	}

}
