/*
 * Table panel that lists semantic rules by name, content and description, with add and modify
 * actions that open SemanticRuleValueConfigDlg and refuse a rule name already used by another row.
 * The three column titles map, in order, to the JSON keys name, val and desc and to widths of 150,
 * 580 and 300.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class SemanticRulePanel extends OriMgtPanel {
	public SemanticRulePanel() {
		try {
			setName("语义规则");
			start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	@Override
	public void setCustomData() {
		setTableColumn(new String[] { "规则名称", "规则内容", "规则描述" });
		setTableColumn_DB(new String[] { "name", "val", "desc" });
		setTableColumnWidths(new int[] { 150, 580, 300 });
		this.getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setRefresh(false);
	}

	@Override
	public void openAddWindow() {
		SemanticRuleValueConfigDlg dlg = new SemanticRuleValueConfigDlg("语义规则","semanticrule");
		dlg.showView();
		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			// A name that already exists is rejected: its row is selected, a warning is shown and
			// nothing is added.
			int idx = this.getIndex("name", name);
			if (idx >= 0) {// 已经存在
				this.setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 规则已经存在！请修改。");
				return;
			}
			int count = this.getMgtTable().getRowCount();
			idx = this.getMgtTable().getSelectedRow();
			// With a row selected, the new rule goes directly below it (selected row 2 puts it at
			// row 3). Otherwise it is appended at the end, whose index equals the row count read
			// before adding.
			if (idx != -1) {
				JSONArray datas = new JSONArray();
				datas.put(newdata);
				this.insertDataToTable(datas, idx + 1);
				this.setSelectedRow(idx + 1);
			} else {
				this.addTableRow(newdata);
				this.setSelectedRow(count);
			}
		}
	}

	@Override
	public void openModifyWindow() {
		JSONObject data = this.getSeletedDataFromGui();
		if (data == null) {
			OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个规则进行修改！");
			return;
		}
		int iselect = this.getMgtTable().getSelectedRow();
		SemanticRuleValueConfigDlg dlg = new SemanticRuleValueConfigDlg("语义规则","semanticrule");
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();
		if (dlg.isOpertionOk()) {
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			int idx = this.getIndex("name", name);
			// A matching name blocks the edit only when it belongs to a different row, so a rule
			// can keep its own name.
			if (idx >= 0 && idx != iselect) {// 已经存在
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 规则已经存在！请重新修改。");
				return;
			}
			JSONArray datas = new JSONArray();
			datas.put(newdata);
			this.updateSelectedTableRow(datas);
			this.setSelectedRow(iselect);
		}
	}

	@Override
	public void openPropertyWindow() {
		// The property action reuses the modify dialog, so it can also change the row.
		this.openModifyWindow();
	}
}
