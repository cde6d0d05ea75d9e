/*
 * A Swing management panel that keeps system roles in a table with four columns: name, code,
 * authority-set names and authority codes. Add and modify open a SystemRoleConfigDlg and write the
 * JSON object it returns back into the table. Both refuse a role name that already belongs to
 * another row. Property goes through the same path as modify. The authority list in auths is
 * loaded by initAuths, which setCustomData calls.
 */
package com.dordenia.pips.tool;

import javax.swing.ListSelectionModel;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

// 系统角色管理面板类
public class SystemRolePanel extends OriMgtPanel {
	
	/**
	 * Starts as an empty array so it is never null; initAuths replaces it only after the file is
	 * read and parsed.
	 */
	JSONArray auths = new JSONArray();

	public SystemRolePanel() {
		// Any setup failure is logged and not rethrown, so the panel is still constructed even if
		// configuration stopped part way.
		try {
			this.setName("系统角色");
			this.setInfo("./config/pips/role.xml", "pips_sys", "role");

			// 启动
			this.start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	// 设置面板数据的列
	@Override
	public void setCustomData() {
		
		// The authority codes are a column too, so an Excel export keeps them for the import.
		this.setTableColumn(new String[] { "角色名称", "角色编号", "权限集", "权限编号" });
		// These keys pair by index with the display columns above, e.g. "权限集" shows the auths_name
		// value; the width array must have the same four entries.
		this.setTableColumn_DB(new String[] { "name", "code", "auths_name", "auths" });
		this.setTableColumnWidths(new int[] { 230, 230, 600, 300 });

		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		initAuths();
	}
	
	// 装载默认的权限配置文件
	private void initAuths() {
		String filename = "./config/pips/authority.xml";
		try {
			
			String data = FileUtils.getDataFromFile(filename);
			// A missing or unreadable file returns silently and leaves auths as it was; only a
			// parse failure below is logged.
			if (data == null) {
				return;
			}
			
			JSONArray datas = Utils.getJSONArrayFromElements(data);       
			if (datas == null) {
				OriLog.getLogger(getClass()).error("解析 " + filename + " 数据失败！");
				return;
			}
			
			auths = datas;

		} catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	// 增
	@Override
	public void openAddWindow() {
		
		SystemRoleConfigDlg dlg = new SystemRoleConfigDlg("系统角色");
		
		dlg.showView();

		if (dlg.isOpertionOk()) {
			
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			// A clash discards the dialog result and selects the existing row, so the user sees
			// which role already has the name.
			int idx = this.getIndex("name", name);
			if (idx >= 0) {
				this.setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(SystemRolePanel.this, name + " 系统角色已经存在！请修改。");
				return;
			}

			// The count is taken before inserting: with 3 rows and nothing selected, the new row
			// goes to index 3; with row 1 selected, it is inserted at index 2, right after it.
			int count = this.getMgtTable().getRowCount();
			idx = this.getMgtTable().getSelectedRow();
			if (idx != -1) {
				
				JSONArray datas = new JSONArray();
				datas.put(newdata);
				
				insertDataToTable(datas, idx + 1);
				this.setSelectedRow(idx + 1);
			} 
			else {
				addTableRow(newdata);
				this.setSelectedRow(count);
			}
		}
	}

	// 改
	@Override
	public void openModifyWindow() {
		
		JSONObject data = this.getSeletedDataFromGui();
		if (data == null) {
			OriPrintf.OPTION_WARNING_MESSAGE(SystemRolePanel.this, "请选择一个角色进行修改！");
			return;
		}

		// The row index is kept before the dialog so the name check can skip the row being edited:
		// keeping its own name gives idx == iselect and is allowed.
		int iselect = this.getMgtTable().getSelectedRow();
		SystemRoleConfigDlg dlg = new SystemRoleConfigDlg("系统角色");
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();

		if (dlg.isOpertionOk()) {
			
			JSONObject newdata = (JSONObject) dlg.getGuiData();
			String name = newdata.optString("name");
			int idx = this.getIndex("name", name);
			if (idx >= 0 && idx != iselect) {
				OriPrintf.OPTION_WARNING_MESSAGE(SystemRolePanel.this, name + " 系统角色已经存在！请重新修改。");
				return;
			}

			JSONArray datas = new JSONArray();
			datas.put(newdata);
			updateSelectedTableRow(datas);
			// The selection is set again to the same index after the update.
			this.setSelectedRow(iselect);// 设置选中
		}

	}

	// 属性
	@Override
	public void openPropertyWindow() {
		
		openModifyWindow();
	}
}
