/*
 * Shows an information snippet's annotations as a table of element, type and value rows, and lets
 * the user edit them one row at a time. refurbishView builds the rows from the snippet's own
 * annotation list, then adds any entries from the initial-data list that it lacks. Edits go
 * through ISAnnotationConfDlg, and its result replaces the selected row. The constructor stores
 * its three arguments in fields before calling start(), so they are set before anything start()
 * triggers.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.FlowLayout;

import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

public class ISAnnotationMgtPanel extends OriMgtPanel {

	JSONObject m_isdata = null;
	String colname = "annotation";
	JSONObject m_initData = null;
	JSONArray m_topicData = null;

	public ISAnnotationMgtPanel(JSONObject isdata, JSONObject initData, JSONArray topicData) {
		try {
			m_topicData = topicData;
			m_isdata = isdata;
			m_initData = initData;
			setName("信息片段内容标注");
			start();
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	public void setCustomData() {
		setTableColumn(new String[] { "要素", "类型", "标注值" });
		// The JSON keys map by position onto the three headers above, so both arrays and the width
		// array must keep the same order and length.
		setTableColumn_DB(new String[] { "name", "type", "val" });
		setTableColumnWidths(new int[] { 140, 140, 340 });
		setRefresh(false);
		setToolBar(false);
		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	public void refurbishView() {
		JSONArray annoinits = m_initData.optJSONArray(colname);
		if (m_isdata != null) {
			JSONArray annos = m_isdata.optJSONArray(colname);
			if (annos == null) {
				annos = new JSONArray();
			}
			// append initial annotations not yet present (matched by type and name)
			for (int i = 0; annoinits != null && i < annoinits.length(); i++) {
				JSONObject anno = annoinits.optJSONObject(i);
				String type = anno.optString("type");
				String annotype = anno.optString("name");
				boolean exists = false;
				for (int j = 0; j < annos.length(); j++) {
					JSONObject anno1 = annos.optJSONObject(j);
					String type1 = anno1.optString("type");
					String annotype1 = anno1.optString("name");
					if (type.equalsIgnoreCase(type1) && annotype1.equalsIgnoreCase(annotype)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					annos.put(anno);
				}
			}
			setDataToTable(annos);
		} else {
			// With no snippet data, the initial list is shown unchanged.
			setDataToTable(annoinits);
		}
	}

	public void setRecordNumber(String num) {
	}

	public JToolBar getOtherToolBar() {
		JToolBar otherbar = new JToolBar();
		FlowLayout fLy = new FlowLayout();
		fLy.setVgap(4);
		fLy.setHgap(2);
		fLy.setAlignment(FlowLayout.LEFT);
		otherbar.setLayout(fLy);

		OriButton m_btnUpdate = new OriButton("修改(M)");
		m_btnUpdate.addActionListener(this);
		m_btnUpdate.setActionCommand("update_command");
		otherbar.add(m_btnUpdate);

		AddKeyFunction("update_command");
		return otherbar;
	}

	public void openAddWindow() {
	}

	public void openModifyWindow() {
		JSONObject data = getSeletedDataFromGui();
		if (data == null) {
			return;
		}
		// The row index is read before the modal dialog opens, so the same row can be selected
		// again after its data is replaced.
		int iselect = getMgtTable().getSelectedRow();
		ISAnnotationConfDlg dlg = new ISAnnotationConfDlg("信息片段内容标注", m_topicData);
		// Entries whose type is "user" open the dialog in mode 1, and every other type opens mode
		// 2.
		if (data.optString("type").equalsIgnoreCase("user")) {
			dlg.setDlgType(1);
		} else {
			dlg.setDlgType(2);
		}
		dlg.setDataToGui(data);
		dlg.showView();
		// If the dialog is cancelled, the table row stays unchanged.
		if (dlg.isOpertionOk()) {
			JSONObject newobj = dlg.getDataFromGui();

			JSONArray datas = new JSONArray();
			datas.put(newobj);
			updateSelectedTableRow(datas);
			setSelectedRow(iselect);
		}

	}

	/**
	 * The property action opens the same editor as modify.
	 */
	@Override
	public void openPropertyWindow() {
		openModifyWindow();
	}

}
