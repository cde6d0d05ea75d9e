/*
 * Lists dictionary entries in a table with code, value and child columns, and acts as the father
 * of DataDictChildConfigDlg. Adding opens a dialog that stays open and calls setData once for each
 * confirmed entry. Modifying opens a dialog of type 1 and, once showView returns with success,
 * replaces the selected row. Both paths refuse a code that another row already uses, checked with
 * getIndex on "code".
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class DataDictChildPanel extends OriMgtPanel {

	JSONArray vals = null;
	/**
	 * Path prefix passed to each dialog opened from this panel; it builds the "->" title chain.
	 */
	String m_fathername = "";

	public DataDictChildPanel() {
		try {
			this.setImport(false);
			this.setName("数据字典值");
			start();
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}

	}

	public void setFatherName(String name) {
		m_fathername = name;
	}

	@Override
	public void setCustomData() {
		setTableColumn(new String[] { "字典编号", "字典值", "下级值"});
		// The DB keys pair by position with the headers, so the third column holds each entry's
		// nested child array.
		setTableColumn_DB(new String[] { "code", "val", "child"});
		setTableColumnWidths(new int[] { 100, 100, 380 });
		this.getMgtTable().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.setRefresh(false);
	}

	public void setData(JSONObject newdata) {
		String name = newdata.optString("code");
		// A code already in the table is refused: that row is selected and a warning is shown, so
		// the user can see the clash.
		int idx = this.getIndex("code", name);
		if (idx >= 0) {
			this.setSelectedRow(idx);
			OriPrintf.OPTION_WARNING_MESSAGE(this, name
					+ " 字典编码已经存在！请修改。");
			return;
		}
		int count = this.getMgtTable().getRowCount();
		idx = this.getMgtTable().getSelectedRow();
		// The new row goes right after the selected row, for example selected row 2 puts it at 3.
		// With no selection it is appended at index count, for example 5 rows put it at index 5.
		if (idx != -1) {
			JSONArray datas = new JSONArray();
			datas.put(newdata);
			this.insertDataToTable(datas, idx + 1);
			this.setSelectedRow(idx + 1);
		} else {
			addTableRow(newdata);
			this.setSelectedRow(count);
		}
	}

	/**
	 * 打开添加窗口.
	 */
	@Override
	public void openAddWindow() {
		DataDictChildConfigDlg dlg = new DataDictChildConfigDlg("数据字典值", this, m_fathername, "");
		dlg.showView();
	}

	/**
	 * 打开修改窗口.
	 */
	@Override
	public void openModifyWindow() {
		JSONObject data = this.getSeletedDataFromGui();
		if (data == null) {
			OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个字典值进行修改！");
			return;
		}
		// The selected row is captured before the dialog opens; the duplicate check and the
		// reselection below both compare against it.
		int iselect = this.getMgtTable().getSelectedRow();
		String code = data.optString("code");
		DataDictChildConfigDlg dlg = new DataDictChildConfigDlg("数据字典值", this, m_fathername, code);
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();
		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject)dlg.getGuiData();
			String name = newdata.optString("code");
			int idx = this.getIndex("code", name);
			// A match at the edited row itself is allowed. Example: editing row 3 without changing
			// its code finds index 3, which equals iselect, so the update goes ahead.
			if (idx >= 0 && idx != iselect) {
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 字典编码已经存在！请重新修改。");
				return;
			}
			JSONArray datas = new JSONArray();
			datas.put(newdata);
			this.updateSelectedTableRow(datas);
			this.setSelectedRow(iselect);
		}
	}

	/**
	 * 打开属性窗口，与修改窗口相同.
	 */
	@Override
	public void openPropertyWindow() {
		this.openModifyWindow();
	}
}
