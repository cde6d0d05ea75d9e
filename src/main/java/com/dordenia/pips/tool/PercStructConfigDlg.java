/*
 * Edits one vertex of a perception-structure template, held as a JSON object, in a configuration
 * dialog. The constructor builds the layout, prepares the fields and fills them from the object.
 * The object's priority value picks which editors are visible and the window size. getDataFromGui
 * reads the visible widgets back into a fresh JSONObject. setCustomData loads field definitions
 * into m_fields, and setDataToGui uses them to create default child rows when the vertex has none
 * stored.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriComboBox;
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

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class PercStructConfigDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();
	OriTextField m_txtModelName = new OriTextField();
	OriTextField m_txtName = new OriTextField();
	// 下级节点表格.
	PercStructParamNodePanel m_percnodepnl = null;
	OriTextArea m_txtDesc = new OriTextArea();
	// 不允许顶点列表为空.
	OriCheckBox m_chkNotnull = new OriCheckBox("不允许顶点列表为空");
	OriComboBox m_combISTemplate = new OriComboBox();
	PercConceptPanel m_conceptpnl = new PercConceptPanel();
	// 模板名称.
	OriLabel m_labModelName = new OriLabel();
	// 顶点名称.
	OriLabel m_labName = new OriLabel();
	OriLabel m_labDesc = new OriLabel();
	// 下级节点标签.
	OriLabel m_labPercnode = new OriLabel();
	// 信息片段.
	OriLabel m_labISTemplate = new OriLabel();
	// 细分概念.
	OriLabel m_labConcept = new OriLabel();
	// 信息片扩展字段的label.
	OriLabel m_labLabel = new OriLabel();
	OriTextField m_txtLabel = new OriTextField();
	OriScrollPane m_descPane = new OriScrollPane();
	/**
	 * Fixed value written as "type" in every object that getDataFromGui returns.
	 */
	String type = "perctemplate";
	/**
	 * Read from the input object by setDataToGui and written back unchanged by getDataFromGui. It
	 * is never edited in the dialog.
	 */
	int priority = 0;
	/**
	 * Parent dialog. It supplies the info-segment template list in checkGuiData(1) and is handed
	 * to the child-node panel.
	 */
	PipsTemplateConfigDlg m_config = null;
	/**
	 * Field definitions parsed by setCustomData. They stay null until that method succeeds, and
	 * while null no default child rows are generated.
	 */
	JSONArray m_fields = null;
	
	public PercStructConfigDlg(String strTitle, JSONObject _obj,
			PipsTemplateConfigDlg config) {
		// The order matters: m_percnodepnl must exist before jbInit adds it to the layout, and
		// checkGuiData(1) dereferences m_config. Any exception, including one from a null config,
		// is logged, which leaves the dialog only partly set up.
		try {
			m_config = config;
			m_strTitle = strTitle;
			m_percnodepnl = new PercStructParamNodePanel(config);
			jbInit();
			checkGuiData(1);
			start();
			setDataToGui(_obj);
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);
		m_labModelName.setText("子模板名");
		m_labName.setText("顶点名称");
		m_labPercnode.setText("下级顶点");
		m_labConcept.setText("细分概念");
		m_labISTemplate.setText("信息片段模板");
		m_labDesc.setText("顶点描述");
		m_labLabel.setText("三级顶点");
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
		m_txtModelName.setMinimumSize(new Dimension(124, 24));
		m_txtModelName.setPreferredSize(new Dimension(124, 24));
		m_txtName.setMinimumSize(new Dimension(124, 24));
		m_txtName.setPreferredSize(new Dimension(124, 24));
		m_descPane.getViewport().add(m_txtDesc);
		m_pnlInfo.setPreferredSize(new Dimension(360, 460));
		m_pnlInfo.setMinimumSize(new Dimension(360, 460));
		m_pnlInfo.setOpaque(true);
		// 确定窗口的大小;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		d.height -= 140;
		d.width -= 140;
		panel1.setMinimumSize(d);
		panel1.setPreferredSize(d);
		d.height += 10;
		this.setMinimumSize(d);
		this.setPreferredSize(d);
		this.add(panel1, BorderLayout.CENTER);
		// 模板名称.
		m_pnlInfo.add(m_labModelName, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
						5, 5, 5), 0, 0));
		// Labels sit in column 0 with no weight. Editors sit in column 1 with weightx 1.0, so only
		// the editors widen with the dialog.
		m_pnlInfo.add(m_txtModelName, new GridBagConstraints(1, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		// 顶点名称.
		m_pnlInfo.add(m_labName, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
						5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		// 下级节点.
		m_pnlInfo.add(m_labPercnode, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
						5, 5, 5), 0, 0));
		// weighty 1.0 lets the child-node table take spare vertical space. The concept panel and
		// the description pane do the same.
		m_pnlInfo.add(m_percnodepnl, new GridBagConstraints(1, 2, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0));
		// 不允许顶点列表为空.
		m_pnlInfo.add(m_chkNotnull, new GridBagConstraints(1, 3, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		// 信息片段.
		m_pnlInfo.add(m_labISTemplate, new GridBagConstraints(0, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_combISTemplate, new GridBagConstraints(1, 3, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		// 细分概念.
		m_pnlInfo.add(m_labConcept, new GridBagConstraints(0, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_conceptpnl, new GridBagConstraints(1, 3, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0));
		// 三级顶点.
		m_pnlInfo.add(m_labLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
						5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		// 顶点描述.
		m_pnlInfo.add(m_labDesc, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
						5, 5, 5), 0, 0));
		m_pnlInfo.add(m_descPane, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,
						5, 5, 5), 0, 0));
		// 把所有的panel添加到parent；
		// 信息面板.
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2,
						2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						10, 10, 10, 10), 0, 0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
						10, 0, 10), 0, 0));
	}

	/**
	 * Mode 1 configures the widgets once during construction, and mode 2 does nothing. Mode 3
	 * validates: it returns the first non-null message from isEmpty, checking the vertex name
	 * before the model name. A null result means both checks passed.
	 */
	public String checkGuiData(int iType) {
		if (iType == 1) {
			m_txtName.setDocument(new OriNameDocument(512));
			m_txtDesc.setDocument(new OriStrDocument(1024));
			m_txtModelName.setLabel(true, m_labModelName);
			m_txtName.setLabel(true, m_labName);
			// The vertex name can only be set from the input object, never typed by the user.
			m_txtName.setEditable(false);
			m_combISTemplate.setValue(m_config.getISTemplates(),"name");
		} else if (iType == 2) {
		} else if (iType == 3) {
			String t = m_txtName.isEmpty();
			if (t!=null)
				return t;
			t = m_txtModelName.isEmpty();
			if (t!=null)
				return t;
		}
		return null;
	}

	public void setCustomData() {
		setDisplayMode(2);
		setTitle(m_strTitle);
		// The path is relative to the process working directory.
		String filename = "./config/pips/pipsfield.xml";
		try {
			String data = FileUtils.getDataFromFile(filename);
			// If no data comes back, m_fields keeps its previous value. If parsing fails with a
			// JSONException, the exception is swallowed and m_fields stays unset.
			if (data != null)
				m_fields = Utils.getJSONArrayFromElements(data);
		} catch (JSONException ex) {
		}
	}

	/**
	 * Each call starts from a new object, so optional keys appear only when their widget is
	 * visible and holds data. If a JSONException occurs, it is logged and the keys written so far
	 * are still returned.
	 */
	public JSONObject getDataFromGui() {
		JSONObject objData = new JSONObject();
		try {
			// 模板名称.
			objData.put("modelname", m_txtModelName.getText().toString());
			// 节点名称.
			objData.put("name", m_txtName.getText().toString());
			objData.put("desc", m_txtDesc.getText().toString());
			// 类型.
			objData.put("type", type);
			objData.put("priority", priority);
			// 下级节点.
			JSONArray nodes = m_percnodepnl.getTableModel().getAllValues();
			// "nodeconfig" is written only when the table has at least one row. An empty table
			// leaves the key absent.
			if (nodes!=null&&nodes.length()>0)
				objData.put("nodeconfig",nodes);
			else
				objData.remove("nodeconfig");
			// 细分概念.
			if (m_conceptpnl.isVisible()) {
				// Concepts are collected only when the concept panel is visible, which
				// setDataToGui allows only for priority 2.
				nodes = m_conceptpnl.getTableModel().getAllValues();
				if (nodes!=null&&nodes.length()>0)
					objData.put("concept",nodes);
				else
					objData.remove("concept");
			}
			// 信息片段模板.
			if (m_combISTemplate.isVisible()&&m_combISTemplate.getSelectedIndex()>=0)
				objData.put("istemplate",m_combISTemplate.getSelectedItem("name"));
			else
				objData.remove("istemplate");
			// "notnull" is stored only as true. An unticked or hidden box leaves the key out
			// entirely.
			if (m_chkNotnull.isVisible()&&m_chkNotnull.isSelected()) {
				objData.put("notnull", true);
			} else {
				objData.remove("notnull");
			}
			// 3级顶点.
			if (m_txtLabel.isVisible()&&m_txtLabel.getText().trim().length()>0) {
				// The label is stored trimmed and only when it is non-blank, so a text of spaces
				// alone adds nothing.
				objData.put("label",m_txtLabel.getText().trim());
			}
		}catch(JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	public void setDataToGui(JSONObject obj) {
		if (obj==null)
			return ;
		// A null object is ignored and leaves the widgets as they were.
		String val = "";
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		val = obj.optString("name");
		m_txtName.setText(val);
		val = obj.optString("modelname");
		m_txtModelName.setText(val);
		val = obj.optString("desc");
		m_txtDesc.setText(val);
		// optInt gives 0 when priority is missing. No case matches 0, so the default layout with
		// only the child-node table is kept.
		priority = obj.optInt("priority");
		// 缺省隐藏窗口.
		m_chkNotnull.setVisible(false);
		m_conceptpnl.setVisible(false);
		m_labConcept.setVisible(false);
		m_combISTemplate.setVisible(false);
		m_labISTemplate.setVisible(false);
		m_labPercnode.setVisible(true);
		m_percnodepnl.setVisible(true);
		m_labLabel.setVisible(false);
		m_txtLabel.setVisible(false);
		// 设置界面.
		JSONArray nodes = obj.optJSONArray("nodeconfig");
		switch (priority) {
		// 一级顶点.
		case 1:
			// Defaults are generated only when "nodeconfig" is present but empty; an absent array
			// skips this. Each entry that m_fields.getJSONArrayByKey returns for "clazz" and the
			// fixed category becomes one row. Its name is taken from the entry's "rname", with
			// height "2", property 主, covertype 完全, and connect and access set to false.
			if (nodes != null && nodes.length() == 0) {
				JSONArray listdatas = null;
				JSONArray listdatas1 = null;
				listdatas = new JSONArray();
				listdatas1 = m_fields==null?null:m_fields.getJSONArrayByKey("clazz", "领域主题类别");
				for(int i = 0; listdatas1!=null&&i < listdatas1.length(); i++) {
					try {
					JSONObject data = new JSONObject();
					data.put("name",listdatas1.optJSONObject(i).optString("rname"));
					data.put("height","2");
					data.put("property","主");
					data.put("covertype","完全");
					data.put("connect", false);
					data.put("access",false);
					listdatas.put(data);
					}catch(JSONException ex) {
					}
				}
				listdatas1 = null;
				m_percnodepnl.setDataToTable(listdatas);
				listdatas = null;
			}
			break;
		// 二级顶点.
		case 2:
			m_conceptpnl.setVisible(true);
			m_labConcept.setVisible(true);
			break;
		// 三级顶点.
		case 3:
			m_combISTemplate.setVisible(true);
			m_labISTemplate.setVisible(true);
			m_labPercnode.setVisible(false);
			m_percnodepnl.setVisible(false);
			m_labLabel.setVisible(true);
			m_txtLabel.setVisible(true);
			// The panel is fixed at 580×190 and the dialog at 580×200, since the node table is
			// hidden here.
			d.height = 190;
			d.width = 580;
			panel1.setMinimumSize(d);
			panel1.setPreferredSize(d);
			d.height += 10;
			this.setMinimumSize(d);
			this.setPreferredSize(d);
			// 信息片.
			val = obj.optString("istemplate");
			m_combISTemplate.setSelectedItem("name",val);
			// 三级顶点的名称.
			m_txtLabel.setText(obj.optString("label"));
			break;
		case 11:
		case 21:
			// Unlike case 1, rows are generated when "nodeconfig" is absent or empty, and the
			// lookup uses this vertex's own name as the clazz value. Example: priority 21 produces
			// rows with property 辅 and covertype 部分, while priority 11 produces covertype 完全.
			if (nodes == null || nodes.length() == 0) {
				JSONArray listdatas = null;
				JSONArray listdatas1 = null;
				listdatas = new JSONArray();
				listdatas1 = m_fields==null?null:m_fields.getJSONArrayByKey("clazz", obj.optString("name"));
				for(int i = 0; listdatas1!=null&&i < listdatas1.length(); i++) {
					try {
					JSONObject data = new JSONObject();
					data.put("name",listdatas1.optJSONObject(i).optString("rname"));
					data.put("height","2");
					data.put("property","辅");
					if (priority==11) 
						data.put("covertype", "完全");
					else
						data.put("covertype", "部分");
					data.put("connect", false);
					data.put("access",false);
					listdatas.put(data);
					}catch(JSONException ex) {
					}
				}
				listdatas1 = null;
				m_percnodepnl.setDataToTable(listdatas);
				listdatas = null;
			}
			break;
		// Priority 12 replaces the node table with the not-null checkbox and uses a 580×180 panel.
		case 12:
		{
			m_chkNotnull.setVisible(true);
			// The box shows the stored notnull value; an absent value leaves it unticked.
			m_chkNotnull.setSelected(obj.optBoolean("notnull"));
			m_percnodepnl.setVisible(false);
			m_labPercnode.setVisible(false);
			d.height = 180;
			d.width = 580;
			panel1.setMinimumSize(d);
			panel1.setPreferredSize(d);
			d.height += 10;
			this.setMinimumSize(d);
			this.setPreferredSize(d);
		}
			break;
		// Priority 22 uses the same compact layout as 12, but without the checkbox.
		case 22:
		{
			m_percnodepnl.setVisible(false);
			m_labPercnode.setVisible(false);
			d.height = 180;
			d.width = 580;
			panel1.setMinimumSize(d);
			panel1.setPreferredSize(d);
			d.height += 10;
			this.setMinimumSize(d);
			this.setPreferredSize(d);
		}
			break;
		}
		// 父节点.
		m_percnodepnl.setFatherNode(obj);
		// Stored rows are loaded only when non-empty. In that case no default rows were generated
		// above, so the two never compete, and the first row is then selected.
		if (nodes != null && nodes.length()>0) {
			m_percnodepnl.setDataToTable(nodes);
			m_percnodepnl.setSelectedRow(0);
		}
		m_conceptpnl.setFatherName(obj.optString("name"));
		// 细分概念.
		nodes = obj.optJSONArray("concept");
		if (nodes!=null&&nodes.length()>0) {
			m_conceptpnl.setDataToTable(nodes);
			m_conceptpnl.setSelectedRow(0);
		}
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		this.actionPerformed_Ok(e);
		// 如果操作失败,把焦点设置在名称上.
		if (!isOpertionOk()) {
			m_txtName.grabFocus();
		}
		return;
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		this.actionPerformed_Cancel(e);
	}
}
