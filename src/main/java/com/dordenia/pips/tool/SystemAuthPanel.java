/*
 * Shows system authorities in a management table bound through setInfo to
 * ./config/pips/authority.xml, with its display columns mapped to the name, code and content keys.
 * Adding and modifying both go through SystemAuthConfigDlg and refuse a name that another row
 * already holds. The property action simply reuses modify.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class SystemAuthPanel extends OriMgtPanel {

	public SystemAuthPanel() {
		try {
			setName("系统权限");
			setInfo("./config/pips/authority.xml", "pips_sys", "authority");
			start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	@Override
	public void setCustomData() {
		setTableColumn(new String[] { "权限名称", "权限编号", "权限内容" });
		setTableColumn_DB(new String[] { "name", "code", "content" });
		setTableColumnWidths(new int[] { 230, 230, 600 });
		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); // 允许多选行
	}

	@Override
	public void openAddWindow() {
		SystemAuthConfigDlg dlg = new SystemAuthConfigDlg("系统权限");
		dlg.showView();
		if (dlg.isOpertionOk()) {
			// 检查是否有相同记录，有进行提示，没有则添加
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			// A name already present selects that row and stops, which keeps names unique across
			// rows.
			int idx = getIndex("name", name);
			if (idx >= 0) {
				setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 系统权限已经存在！请修改。");
				return;
			}
			// count is read before adding, so after an append it is the index of the new last row.
			// With 5 rows and none selected, the record lands at index 5. With row 2 selected, it
			// is inserted at index 3 and that row is selected.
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
	}

	@Override
	public void openModifyWindow() {
		JSONObject data = getSeletedDataFromGui();
		if (data == null) {
			OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个权限进行修改！");
			return;
		}
		// The selected index is saved before the dialog opens so the duplicate check can let a row
		// keep its own name. Editing row 4 without renaming finds index 4 and passes, while taking
		// a name held by row 1 is refused.
		int iselect = getMgtTable().getSelectedRow();
		SystemAuthConfigDlg dlg = new SystemAuthConfigDlg("系统权限");
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();
		if (dlg.isOpertionOk()) {
			// 检查是否有相同记录，有进行提示，没有则更新
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			int idx = getIndex("name", name);
			if (idx >= 0 && idx != iselect) {
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 系统权限已经存在！请重新修改。");
				return;
			}
			JSONArray datas = new JSONArray();
			datas.put(newdata);
			updateSelectedTableRow(datas);
			setSelectedRow(iselect);
		}
	}

	@Override
	public void openPropertyWindow() {
		openModifyWindow();
	}
}
