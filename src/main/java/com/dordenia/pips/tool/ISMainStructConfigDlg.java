/*
 * Builds a Swing dialog that edits one field definition and hands it back as a JSON object. The
 * constructor lays out the components and wires their listeners in jbInit, then runs
 * checkGuiData(1) to add the preset data formats and load the field catalog from pipsfield.xml. It
 * then fills the parent-field and annotation combos from the caller's arrays and calls start().
 * setDataToGui loads a saved object into the widgets, and getDataFromGui rebuilds one with the
 * same keys. Picking a catalog entry in the name combo copies that entry's defaults into the other
 * inputs.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckedList;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextField;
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
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * 信息片段配置
 */
public class ISMainStructConfigDlg extends OriConfDlg {
	/**
	 * Outer panel: the info panel sits in column 0, and the OK and Cancel buttons stack in column
	 * 1.
	 */
	JPanel panel1 = new JPanel();
	/**
	 * Grid of label/input pairs in rows 0 to 11, with labels in column 0 and inputs in columns 1
	 * and 2.
	 */
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * Title passed to the constructor; it is applied in setCustomData.
	 */
	String m_strTitle = "";
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();
	OriComboBox m_combFName = new OriComboBox();
	OriComboBox m_combName = new OriComboBox();
	OriTextField m_txtSName = new OriTextField();
	OriTextField m_txtDName = new OriTextField();
	OriTextField m_txtDInit = new OriTextField();
	OriTextField m_txtDAnno = new OriTextField();
	OriComboBox m_combAnnotype = new OriComboBox();
	OriComboBox m_combDType = new OriComboBox();
	/**
	 * Holds the data size as text; it is reset to "0" whenever no size is known.
	 */
	OriNumberField m_txtSize = new OriNumberField(0, 10, 0.0, Integer.MAX_VALUE, false);
	OriTextField m_txtPattern = new OriTextField();
	/**
	 * Checked list of format objects, each carrying "name" and "type" keys; only the checked
	 * entries end up in the saved dformat string.
	 */
	OriCheckedList m_dformatlist = new OriCheckedList();
	/**
	 * Holds the style file names as one comma-separated string, filled by the file chooser behind
	 * m_btnDStyle.
	 */
	OriTextField m_txtDStyle = new OriTextField();
	OriButton m_btnDStyle = new OriButton("选择");
	OriButton m_btnDFormat = new OriButton("添加");
	OriLabel m_labDInit = new OriLabel(),m_labDAnno = new OriLabel(),m_labPattern = new OriLabel(),m_labFName = new OriLabel(),
			 m_labName = new OriLabel(), m_labSName = new OriLabel(), m_labDName = new OriLabel(), m_labDType = new OriLabel(),
			 m_labSize = new OriLabel(), m_labDFormat = new OriLabel(),m_labDStyle = new OriLabel(),m_labAnnotype = new OriLabel();
	
	OriScrollPane m_listPane = new OriScrollPane();

	/**
	 * fatherfields items are shown by their "name" key and read back through their "path" key;
	 * annotions items are shown and read by "name". Any exception during setup is logged and not
	 * rethrown, so the caller still gets a dialog, possibly only partly filled.
	 */
	public ISMainStructConfigDlg(String strTitle, JSONArray fatherfields,JSONArray annotions) {
		try {
			m_strTitle = strTitle;
			jbInit();
			// Runs the setup branch: required-field labels, the editable type combo, the preset
			// formats and the field catalog.
			checkGuiData(1);
			m_combFName.setValue(fatherfields, "name");
			m_combAnnotype.setValue(annotions, "name");
			start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	// 组件初始化
	void jbInit() throws Exception {
		// panel1 and m_pnlInfo need their GridBagLayouts before the add calls below, which pass
		// GridBagConstraints.
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);

		// 标签配置
		m_labFName.setText("归属字段");
		m_labName.setText("字段名");
		m_labSName.setText("显示名称");
		m_labDName.setText("字段数据名");
		m_labDType.setText("数据类型");
		m_labSize.setText("数据大小");
		m_labPattern.setText("数据约束");
		m_labDFormat.setText("数据格式");
		m_labDInit.setText("数据赋值");
		m_labDAnno.setText("数据标注");
		m_labDStyle.setText("数据样式");
		m_labAnnotype.setText("标注要素");

		// 动作按钮
		m_btnDFormat.setMaximumSize(new Dimension(70, 24));
		m_btnDFormat.setMinimumSize(new Dimension(70, 24));
		m_btnDStyle.setMaximumSize(new Dimension(70, 24));
		m_btnDStyle.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("确认");
		// A selection in the name combo copies the chosen catalog entry's defaults into the other
		// inputs.
		m_combName.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				m_combName_actionPerformed(e);
			}
		});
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
		m_btnDStyle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnDStyle_actionPerformed(e);
			}
		});
		m_btnDFormat.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnDFormat_actionPerformed(e);
			}
		});
		// 输入组件
		m_combName.setMinimumSize(new Dimension(124, 24));
		m_combName.setPreferredSize(new Dimension(124, 24));
		m_combFName.setMaximumSize(new Dimension(70, 24));
		m_combFName.setMinimumSize(new Dimension(70, 24));
		m_txtDName.setMaximumSize(new Dimension(70, 24));
		m_txtDName.setMinimumSize(new Dimension(70, 24));
		m_txtSName.setMaximumSize(new Dimension(70, 24));
		m_txtSName.setMinimumSize(new Dimension(70, 24));
		m_txtDStyle.setMaximumSize(new Dimension(70, 24));
		m_txtDStyle.setMinimumSize(new Dimension(70, 24));
		m_combDType.setMaximumSize(new Dimension(70, 24));
		m_combDType.setMinimumSize(new Dimension(70, 24));
		m_combAnnotype.setMaximumSize(new Dimension(70, 24));
		m_combAnnotype.setMinimumSize(new Dimension(70, 24));
		m_dformatlist.setMaximumSize(new Dimension(70, 24));
		m_dformatlist.setMinimumSize(new Dimension(70, 24));
		m_txtSize.setMaximumSize(new Dimension(70, 24));
		m_txtSize.setMinimumSize(new Dimension(70, 24));
		m_txtPattern.setMaximumSize(new Dimension(70, 24));
		m_txtPattern.setMinimumSize(new Dimension(70, 24));
		// The format list goes into the scroll pane's viewport so that a long list scrolls instead
		// of stretching the row.
		m_listPane.getViewport().add(m_dformatlist);
		m_pnlInfo.setPreferredSize(new Dimension(360, 460));
		m_pnlInfo.setMinimumSize(new Dimension(360, 460));
		m_pnlInfo.setOpaque(true);
		panel1.setMinimumSize(new Dimension(580, 460));
		panel1.setPreferredSize(new Dimension(580, 460));
		setMinimumSize(new Dimension(580, 470));
		setPreferredSize(new Dimension(580, 470));
		this.add(panel1, BorderLayout.CENTER);
		// In every row the input spans two columns with weightx 1.0 and horizontal fill, so it
		// absorbs the extra width while the label keeps its natural size.
		m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_combName, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labSName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtSName, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));		
		m_pnlInfo.add(m_labDName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtDName, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labFName, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_combFName, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labAnnotype, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_combAnnotype, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labDType, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_combDType, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labDInit, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtDInit, new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labDAnno, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtDAnno, new GridBagConstraints(1, 7, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		
		m_pnlInfo.add(m_labSize, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtSize, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labPattern, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtPattern, new GridBagConstraints(1, 9, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		//数据格式和样式
		m_pnlInfo.add(m_labDFormat, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		// The format list takes only column 1 and is the only cell with weighty 1.0 and BOTH fill,
		// so it gets all spare vertical space; its add button sits in column 2.
		m_pnlInfo.add(m_listPane, new GridBagConstraints(1, 10, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_btnDFormat, new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labDStyle, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtDStyle, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_btnDStyle, new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		//按钮配置
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	}

	// 检查界面数据
	public String checkGuiData(int iType) {
		// iType 1 is setup and runs once, from the constructor.
		if (iType == 1) {
			m_txtSName.setLabel(true, m_labSName);
			m_txtDName.setLabel(true, m_labDName);
			m_combDType.setEditable(true);
			// The size starts at "0", the same value used later whenever a size is empty.
			m_txtSize.setText("0");
			
			try{
				// Adds eleven preset formats. Each one is shown by name and carries a
				// slash-separated extension list as its type. A JSONException aborts the remaining
				// presets, and the ones already added stay.
				JSONObject obj = new JSONObject();obj.put("name", "html");obj.put("type", "html/htmlx/txt");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "word");obj.put("type", "doc/docx");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "ppt");obj.put("type", "ppt/pptx");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "excel");obj.put("type", "xls/xlsx");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "pdf");obj.put("type", "pdf");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "image");obj.put("type", "jpg/jpeg/png/gif/bmp");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "audio");obj.put("type", "mp3/wma/wav");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "video");obj.put("type", "asf/wmv/mpg/mpeg/mov/mp4/3gp/avi");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "compress");obj.put("type", "zip/rar");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "email");obj.put("type", "eml");
				m_dformatlist.addItem(obj, "name");
				obj = new JSONObject();obj.put("name", "永中Office");obj.put("type", "eio");
				m_dformatlist.addItem(obj, "name");
			} catch (JSONException ex) {
			}
			
			// The catalog loads after the presets, so the type combo is filled here as well.
			initPipsField();
			
			return null;
		} else if (iType == 2) {
			return null;
		} else if (iType == 3) {
			// iType 3 checks the display name first and then the data name, and returns the first
			// non-null message from isEmpty. When both pass, the method falls through to null,
			// which is also the result for any other iType.
			String t = m_txtSName.isEmpty();
			if (t != null)
				return t;
			t = m_txtDName.isEmpty();
			if (t != null)
				return t;
		}
		return null;
	}

	// 设置自定义参数
	public void setCustomData() {
		setDisplayMode(2);
		setTitle(m_strTitle);
	}

	// 从界面获取数据
	public JSONObject getDataFromGui() {
		// The keys written here are the same ones setDataToGui reads, so a saved object can be
		// loaded back into the dialog.
		JSONObject objData = new JSONObject();
		try {
			// The stored path comes from the selected parent field's "path" key, not from its
			// displayed name.
			objData.put("path", m_combFName.getSelectedItem("path"));
			objData.put("name", m_combName.getSelectedItem("name"));
			objData.put("sname", m_txtSName.getText().toString());
			objData.put("dname", m_txtDName.getText().toString());
			objData.put("annotype", m_combAnnotype.getSelectedItem("name"));
			// checkGuiData(1) made the type combo editable, so the selected item itself is stored,
			// not a key looked up in a JSON object.
			objData.put("dtype", m_combDType.getSelectedItem());
			objData.put("dinit", m_txtDInit.getText().trim());
			objData.put("danno", m_txtDAnno.getText().trim());
			// The size is saved as trimmed text, not as a number.
			objData.put("dsize", m_txtSize.getText().trim());
			objData.put("pattern", m_txtPattern.getText().trim());
			//数据格式 
			StringBuilder vals = new StringBuilder();
			// Each checked entry is appended as name:type followed by a comma. For example,
			// checking html and pdf yields "html:html/htmlx/txt,pdf:pdf,".
			for (int i = 0; i < m_dformatlist.getListModel().getSize(); i++) {
				if (m_dformatlist.getCheck(i)) {
					vals.append(m_dformatlist.getJSONObjectAt(i).optString("name"))
					    .append(":")
					    .append(m_dformatlist.getJSONObjectAt(i).optString("type"))
					    .append(",");
				}
			}
			// Removes the trailing comma; if nothing is checked, dformat is saved as an empty
			// string.
			if (vals.length() > 0) vals = vals.deleteCharAt(vals.length()-1);
			objData.put("dformat", vals.toString());
			objData.put("dstyle", m_txtDStyle.getText().toString());
		} catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	// 将数据设置到界面
	public void setDataToGui(JSONObject _obj) {
		// A null object leaves the dialog unchanged. Absent keys are read with optString, so they
		// do not throw.
		if (_obj == null) return;
		String val = _obj.optString("name");
		// The name is applied before the other fields. If this selection triggers
		// m_combName_actionPerformed and copies catalog defaults, the saved values set afterwards
		// overwrite them.
		m_combName.setSelectedItem("name", val);
		val = _obj.optString("sname");
		m_txtSName.setText(val);
		val = _obj.optString("path");
		m_combFName.setSelectedItem("path", val);
		val = _obj.optString("dname");
		m_txtDName.setText(val);
		val = _obj.optString("dstyle");
		m_txtDStyle.setText(val);
		val = _obj.optString("pattern");
		m_txtPattern.setText(val);
		val = _obj.optString("dinit");
		m_txtDInit.setText(val);
		val = _obj.optString("danno");
		m_txtDAnno.setText(val);
		val = _obj.optString("dsize");
		// An empty saved size shows as "0", matching the initial value.
		if (val.length() > 0)
			m_txtSize.setText(val);
		else
			m_txtSize.setText("0");
		val = _obj.optString("dformat");
		// dformat is split into entries. Each entry is then split by the character class [:|：],
		// which matches an ASCII colon, a full-width colon or a vertical bar.
		List<String> vals = com.dordenia.platform.util.Utils.changeStringToList(val);
		for (int i=0;i<vals.size();i++){
			try {
				String v = vals.get(i);
				// Empty entries, for example from a doubled separator, are skipped.
				if (v.length() == 0) continue;
				JSONObject obj = new JSONObject();
				List<String> strs = com.dordenia.platform.util.Utils.changeStringToList(v,"[:|：]");
				String name = "";
				// "pdf:pdf" gives name pdf and type pdf; a bare "abc" uses abc as both name and
				// type.
				if (strs.size()>1) {
					name = strs.get(0);
					obj.put("name", name);obj.put("type", strs.get(1));
				} else {
					name = strs.get(0);
					obj.put("name", name);obj.put("type", name);
				}
				// Entries are matched to the list by name. A known name only gets checked, while
				// an unknown one is appended and checked at the new last index.
				int idx = m_dformatlist.getListModel().getIndexByColumn("name",name);
				if (idx==-1) { 
					m_dformatlist.addItem(obj, "name"); 
					m_dformatlist.setCheck(m_dformatlist.getListModel().getSize() - 1, true);
				} else {
					m_dformatlist.setCheck(idx, true);
				}
			} catch (JSONException ex) {
			}
		}
		// The data type and annotation element are set last, after the name-combo selection has
		// had its effect.
		val = _obj.optString("dtype");
		m_combDType.setSelectedItem(val);
		val = _obj.optString("annotype");
		m_combAnnotype.setSelectedItem(val);
	}
	
	/**
	 * Reads ./config/pips/pipsfield.xml relative to the working directory. If the file yields no
	 * data, it returns with nothing logged; if parsing fails, it logs and returns. Either way the
	 * name and type combos stay empty.
	 */
	private void initPipsField() {
		JSONArray newdatas = new JSONArray();
		String filename = "./config/pips/pipsfield.xml";
		try {
			String data = FileUtils.getDataFromFile(filename);
			if (data==null) return;
			JSONArray datas = Utils.getJSONArrayFromElements(data);
			if (datas == null) {
				OriLog.getLogger(getClass()).error("解析 "+filename+" 数据失败！");
				return;
			}
			// A blank entry goes in at index 0, and m_combName_actionPerformed treats that index
			// as "no catalog field", meaning the data name is typed freely.
			JSONObject obj = new JSONObject();obj.put("name", "");obj.put("sname", "");obj.put("dname", "");obj.put("path", "");
			newdatas.put(obj);
			m_combName.addItem(obj, "name");
			
			// Collects each distinct dtype in file order. For example, records typed string, int,
			// string give string and int, and "object" and "list" are appended after them.
			java.util.ArrayList dtypes = new java.util.ArrayList();//过滤数据类型
			for (int i=0;datas!=null && i<datas.length();i++) {
				JSONObject data1 = datas.optJSONObject(i);
				String dtype = data1.optString("dtype"); 
				if (!dtypes.contains(dtype)) dtypes.add(dtype);
				// Only name, sname, dname, dtype, dsize and pattern come from the file; path,
				// annotype, dformat and dstyle are left blank.
				obj = new JSONObject();obj.put("name", data1.optString("name"));obj.put("sname", data1.optString("sname"));obj.put("dname", data1.optString("dname"));
				obj.put("dtype", dtype); obj.put("dsize", data1.optString("dsize")); obj.put("pattern", data1.optString("pattern"));
				obj.put("path", "");obj.put("annotype", "");obj.put("dformat", "");obj.put("dstyle", "");
				newdatas.put(obj);
				m_combName.addItem(obj, "name");
			}
			dtypes.add("object");dtypes.add("list");
			for (int i=0;i<dtypes.size();i++) m_combDType.addItem(dtypes.get(i)); 
			
		} catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * If the base OK handling reports the operation as not OK, focus moves to the display-name
	 * field, the first field checked by checkGuiData(3).
	 */
	void m_btnOK_actionPerformed(ActionEvent e) {
		actionPerformed_Ok(e);
		if (!isOpertionOk())
			m_txtSName.grabFocus();
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		actionPerformed_Cancel(e);
	}

	/**
	 * Index 0, the blank entry, unlocks the data name and clears it. Any other index locks the
	 * data name to the catalog's dname and copies the display name, size, pattern and type. An
	 * empty size becomes "0".
	 */
	void m_combName_actionPerformed(ActionEvent e) {
		int idx = m_combName.getSelectedIndex(); 
		if (idx == 0) {
			m_txtDName.setEditable(true);
			m_txtDName.setText("");
		} else {
			JSONObject obj = m_combName.getSelectedJSONObject();
			m_txtDName.setEditable(false);
			m_txtDName.setText(obj.optString("dname"));
			String val = obj.optString("dsize");
			if (val.length() > 0)
				m_txtSize.setText(val);
			else
				m_txtSize.setText("0");
			m_txtSName.setText(obj.optString("sname"));
			m_txtPattern.setText(obj.optString("pattern"));
			m_combDType.setSelectedItem(obj.optString("dtype"));
		}
	}
	
	void m_btnDStyle_actionPerformed(ActionEvent e) {
		// Browsing starts in the config/istemplate folder under the working directory, where the
		// style files named here are looked up.
		JFileChooser chooser = new JFileChooser(com.dordenia.platform.util.Utils.USER_DIR + com.dordenia.platform.util.Utils.FILE_SEPARATOR + "config" + com.dordenia.platform.util.Utils.FILE_SEPARATOR + "istemplate");
		chooser.setDialogTitle("选择样式文件");
		// With multi-selection, several style files can be chosen at once. Only their names are
		// kept, without directories; for example, a.xml and b.xml become "a.xml,b.xml".
		chooser.setMultiSelectionEnabled(true);//支持多选
		int returnVal = chooser.showDialog(this, "选择");
		// Cancelling the chooser leaves the existing style text as it is.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
      	    File[] files = chooser.getSelectedFiles();
      	    StringBuilder vals = new StringBuilder();
      	    for (int i=0;files!=null && i<files.length;i++) {
      	    	vals.append(files[i].getName()).append(",");
      	    }
      	    if (vals.length()>0) vals.deleteCharAt(vals.length()-1);
      	    m_txtDStyle.setText(vals.toString());
		}
	}
	
	/**
	 * Opens DStyleConfigDlg in type 0 to define a new format. The returned object is added only if
	 * no list entry already has its name, so duplicates are dropped. A newly added format is left
	 * unchecked.
	 */
	void m_btnDFormat_actionPerformed(ActionEvent e) {
		DStyleConfigDlg dlg = new DStyleConfigDlg("信息片段格式-数据格式");
		dlg.setDlgType(0);
		dlg.showView();
		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject)dlg.getGuiData();
			String name = newdata.optString("name");
			int idx = m_dformatlist.getListModel().getIndexByColumn("name",name);
			if (idx==-1) m_dformatlist.addItem(newdata, "name");		
		}
	}

}
