/*
 * Builds an edit form at runtime from a JSON array of field definitions and converts between that
 * form and a JSON object. createUserecordField makes one label and one input per definition and
 * records each input in m_comps under its "dname". getDataFromGui and setDataToGui both walk that
 * map, so it is the only link between field keys and widgets. The constructor lays out the frame
 * in jbInit, may shrink it, creates the fields, then calls start(). OK and Cancel hand off to the
 * inherited actionPerformed_Ok and actionPerformed_Cancel.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.DCDateTimePicker;
import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 信息片段使用记录编辑对话框
 */
public class ISUserecordConfDlg extends OriConfDlg {

	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";

	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();

	/**
	 * Maps each field's dname to its single input widget; it is filled only by
	 * createUserecordField.
	 */
	HashMap<String, JComponent> m_comps = new HashMap<String, JComponent>();

	public ISUserecordConfDlg(String strTitle, JSONArray fields, boolean isShare) {
		try {
			m_strTitle = strTitle;
			jbInit();
			// This runs after jbInit, so the shared-mode heights of 120 and 130 replace the 300
			// and 310 set there.
			if (isShare) {
				panel1.setMinimumSize(new Dimension(480, 120));
				panel1.setPreferredSize(new Dimension(480, 120));
				this.setMinimumSize(new Dimension(480, 130));
				this.setPreferredSize(new Dimension(480, 130));
			}
			// Fields are created before checkGuiData and start() run, so m_comps is already filled
			// by then.
			createUserecordField(fields);
			checkGuiData(1);
			start();
		}
		catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);
		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("确认");
		m_btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnCancel_actionPerformed(e);
			}
		});
		m_pnlInfo.setPreferredSize(new Dimension(360, 260));
		m_pnlInfo.setMinimumSize(new Dimension(360, 260));
		m_pnlInfo.setOpaque(true);
		panel1.setMinimumSize(new Dimension(480, 300));
		panel1.setPreferredSize(new Dimension(480, 300));
		this.setMinimumSize(new Dimension(480, 310));
		this.setPreferredSize(new Dimension(480, 310));
		this.add(panel1, java.awt.BorderLayout.CENTER);
		// m_pnlInfo sits in column 0, spans both rows and takes all extra space through its 1.0
		// weights. OK and Cancel stack in column 1 at their fixed 70 by 24 size.
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	}

	/**
	 * 检查数据有效性
	 * 
	 * @param iType 1：用于确定按钮，2：用于校验按钮
	 */
	@Override
	public String checkGuiData(int iType) {
		// Both branches are empty, and null is returned for every iType.
		if (iType == 1) {
		}
		else if (iType == 2) {
		}
		return null;
	}

	@Override
	public void setCustomData() {
		setDisplayMode(2);
		// m_strTitle is assigned from the constructor's strTitle before start() is called.
		setTitle(m_strTitle);
	}

	@Override
	public JSONObject getDataFromGui() {
		JSONObject objData = new JSONObject();
		try {
			// m_comps is a HashMap, so keys are written in no set order. A widget of any type not
			// tested below adds no key.
			for (Map.Entry<String, JComponent> map : m_comps.entrySet()) {
				String dname = map.getKey();
				JComponent comp = map.getValue();
				if (comp instanceof DCDateTimePicker) {
					String dtype = ((DCDateTimePicker) comp).getDType();
					// Date and number text pass through ObjectUtils.ConvertString with the
					// widget's dtype, while text fields store the trimmed string as it is.
					objData.put(dname, ObjectUtils.ConvertString(dname, ((DCDateTimePicker) comp).getDateTimeString(), dtype));
				}
				else if (comp instanceof OriTextField) {
					objData.put(dname, ((OriTextField) comp).getText().trim());
				}
				else if (comp instanceof OriNumberField) {
					String dtype = ((OriNumberField) comp).getDType();
					objData.put(dname, ObjectUtils.ConvertString(dname, ((OriNumberField) comp).getText().trim(), dtype));
				}
				else if (comp instanceof OriCheckBox) {
					if (((OriCheckBox) comp).isSelected()) {
						objData.put(dname, true);
					}
					else {
						objData.put(dname, false);
					}
				}
			}
		}
		catch (Exception ex) {
			// The exception is logged and the object built so far is returned, so the result may
			// lack some keys.
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	@Override
	public void setDataToGui(JSONObject _obj) {
		// A null argument leaves the form unchanged.
		if (_obj == null) return;
		for (Map.Entry<String, Object> map : _obj.getMap().entrySet()) {
			String dname = map.getKey();
			Object obj = map.getValue();
			// A key with no widget gives a null comp, which matches no branch, so that key is
			// skipped.
			JComponent comp = m_comps.get(dname);
			// The picker branch needs a Date value, which is formatted as "yyyy-MM-dd HH:mm:ss".
			// The checkbox branch casts the value to Boolean.
			if (obj instanceof Date && comp instanceof DCDateTimePicker) {
				String val = DateUtils.formatDate((Date) obj, "yyyy-MM-dd HH:mm:ss");
				((DCDateTimePicker) comp).setValue(val);
			}
			else if (comp instanceof OriTextField) {
				((OriTextField) comp).setText(obj.toString());
			}
			else if (comp instanceof OriNumberField) {
				((OriNumberField) comp).setText(obj.toString());
			}
			else if (comp instanceof OriCheckBox) {
				((OriCheckBox) comp).setSelected((Boolean) obj);
			}
		}
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		actionPerformed_Ok(e, true);
		if (isOpertionOk() == false) return;
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		actionPerformed_Cancel(e);
	}

	private void createUserecordField(JSONArray fields) {
		// A null array creates no fields. Row i of the grid holds the label in column 0 and the
		// input in column 1.
		for (int i = 0; fields != null && i < fields.length(); i++) {
			JSONObject field = fields.optJSONObject(i);
			String dname = field.optString("dname");
			String sname = field.optString("sname");
			OriLabel lab = new OriLabel(sname);
			String dtype = field.optString("dtype");
			JComponent comp = null;
			m_pnlInfo.add(lab, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

			// dtype picks the widget, ignoring case. int, long and float give number fields
			// bounded by that type's full range, boolean gives a checkbox, datetime gives a
			// picker, and any other value, such as "string", gives a plain text field.
			if (dtype.equalsIgnoreCase("int")) {
				comp = new OriNumberField(0, 10, Integer.MIN_VALUE, Integer.MAX_VALUE);
				((OriNumberField) comp).setDType(dtype);
			}
			else if (dtype.equalsIgnoreCase("long")) {
				comp = new OriNumberField(0, 10, Long.MIN_VALUE, Long.MAX_VALUE);
				((OriNumberField) comp).setDType(dtype);
			}
			else if (dtype.equalsIgnoreCase("long")) {
				comp = new OriNumberField(0, 10, Long.MIN_VALUE, Long.MAX_VALUE);
				((OriNumberField) comp).setDType(dtype);
			}
			else if (dtype.equalsIgnoreCase("float")) {
				comp = new OriNumberField(4, 14, -Double.MAX_VALUE, Double.MAX_VALUE);
				((OriNumberField) comp).setDType(dtype);
			}
			else if (dtype.equalsIgnoreCase("boolean")) {
				comp = new OriCheckBox("有效");
			}
			else if (dtype.equalsIgnoreCase("datetime")) {
				comp = new DCDateTimePicker(true);
				((DCDateTimePicker) comp).setDType(dtype);
			}
			else {
				comp = new OriTextField();
			}

			// Every input gets a 120 by 24 size and takes its dname as the component name.
			comp.setPreferredSize(new Dimension(120, 24));
			comp.setMinimumSize(new Dimension(120, 24));
			comp.setName(dname);
			// A repeated dname replaces the earlier map entry while both widgets stay on the
			// panel, so only the last one is read or filled.
			m_comps.put(dname, comp);
			m_pnlInfo.add(comp, new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		}
	}
}
