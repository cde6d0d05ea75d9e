/*
 * Keeps a table of concept pairs (JSON keys main and sub) and uses PercConceptConfigDlg for entry.
 * Adding works by callback: the dialog calls setData for each confirmed entry, while editing reads
 * the dialog result after showView. The parent name set through setFatherName is handed to every
 * dialog, so sub values carry that prefix.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class PercConceptPanel extends OriMgtPanel {

	// 父节点
	String fathername = "";

	public PercConceptPanel() {
		try {
			setImport(false);
			setName("细分概念");
			start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * Only dialogs created after this call see the new name.
	 */
	public void setFatherName(String fathername) {
		this.fathername = fathername;
	}

	public void setCustomData() {
		setTableColumn(new String[] { "主概念", "细分概念" });
		setTableColumn_DB(new String[] { "main", "sub" });
		setTableColumnWidths(new int[] { 230, 330 });
		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setRefresh(false);
	}

	// 返回最新数据
	public void setData(JSONObject newdata) {
		// Duplicates are checked on sub alone, prefix included, so the same sub under a different
		// main value still counts as a clash.
		String name = newdata.optString("sub");
		int idx = getIndex("sub", name);
		if (idx >= 0) {
			OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 概念已经存在！请修改。");
			return;
		}
		// After row 2 of rows 0..4 the entry lands at 3; with no selection (-1) it is appended at
		// count.
		int count = getMgtTable().getRowCount();
		idx = getMgtTable().getSelectedRow();
		if (idx != -1) {
			JSONArray datas = new JSONArray();
			datas.put(newdata);
			insertDataToTable(datas, idx + 1);
			setSelectedRow(idx + 1);
		} else {
			addTableRow(newdata);
			setSelectedRow(count);
		}
	}

	/**
	 * The dialog calls setData for each confirmed entry itself, so nothing is read back here after
	 * showView.
	 */
	public void openAddWindow() {
		PercConceptConfigDlg dlg = new PercConceptConfigDlg("细分概念",this,fathername);
		dlg.showView();
	}

	public void openModifyWindow() {
		JSONObject data = getSeletedDataFromGui();
		if (data == null) {
			OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个细分概念进行修改！");
			return;
		}
		int iselect = getMgtTable().getSelectedRow();
		PercConceptConfigDlg dlg = new PercConceptConfigDlg("细分概念", this, fathername);
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();
		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("sub");
			int idx = getIndex("sub", name);
			// The edited row may keep its own sub; only a match on another row is refused.
			if (idx >= 0 && idx != iselect) {
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 概念已经存在！请重新修改。");
				return;
			}
			JSONArray datas = new JSONArray();
			datas.put(newdata);
			updateSelectedTableRow(datas);
			setSelectedRow(iselect);
		}
	}

	public void openPropertyWindow() {
		openModifyWindow();
	}

}
