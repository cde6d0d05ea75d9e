/*
 * Lists the "userecord" array of a data JSON object in a table whose columns come from the
 * template's "userecord" definitions, built the same way as in the travel-record panel, and adds
 * rows through a form dialog. getOtherToolBar supplies a button with the command "insert_command".
 * openAddWindow opens an ISUserecordConfDlg on the template's field definitions and appends the
 * dialog's result to the table only when the dialog reports success.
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

public class ISUseMgtPanel extends OriMgtPanel {

	JSONObject m_isdata = null;
	JSONObject m_isTemplate = null;
	String colname = "userecord";

	public ISUseMgtPanel(JSONObject isdata, JSONObject isTemplate) {
		try {

			m_isdata = isdata;
			m_isTemplate = isTemplate;
			this.setName("信息片段使用记录");
			this.start();
		}
		catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	@Override
	public void setCustomData() {
		JSONArray travelfields = m_isTemplate == null ? null : m_isTemplate.optJSONArray(colname);
		if (travelfields == null || travelfields.length() <= 0) {
			this.setTableColumn(new String[] { "无格式" });
			this.setTableColumn_DB(new String[] { "id" });
			this.setTableColumnWidths(new int[] { 100 });
		}
		else {
			String[] columns = new String[travelfields.length()];
			String[] columndbs = new String[travelfields.length()];
			for (int i = 0; i < travelfields.length(); i++) {
				JSONObject obj = travelfields.optJSONObject(i);
				columns[i] = obj.optString("sname");
				columndbs[i] = obj.optString("dname");
			}
			this.setTableColumn(columns);
			this.setTableColumn_DB(columndbs);
		}
		this.setRefresh(false);//不显示刷新按钮
		this.setToolBar(false);
		getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	@Override
	public void refurbishView() {
		this.setDataToTable(m_isdata != null ? m_isdata.optJSONArray(colname) : null);
	}

	@Override
	public void setRecordNumber(String num) {
	}

	@Override
	public JToolBar getOtherToolBar() {
		// 增加其他按钮
		JToolBar otherbar = new JToolBar();
		FlowLayout fLy = new FlowLayout();
		fLy.setVgap(4);
		fLy.setHgap(2);
		fLy.setAlignment(FlowLayout.LEFT);
		otherbar.setLayout(fLy);
		OriButton m_btnUpdate = new OriButton("新建(I)");
		m_btnUpdate.addActionListener(this);
		m_btnUpdate.setActionCommand("insert_command");
		otherbar.add(m_btnUpdate);
		// AddKeyFunction receives the same command string that the button carries, so both are
		// tied to one command name.
		AddKeyFunction("insert_command");
		return otherbar;
	}

	@Override
	public void openAddWindow() {
		// isShare is false, so the dialog keeps its default 480 by 310 size. Its fields come from
		// the same "userecord" definitions as the table columns, so the keys of the new row match
		// the column keys.
		ISUserecordConfDlg dlg = new ISUserecordConfDlg("信息片段使用记录", m_isTemplate.optJSONArray("userecord"), false);
		dlg.setDlgType(0);
		dlg.showView();
		if (dlg.isOpertionOk()) {
			JSONObject newobj = dlg.getDataFromGui();
			this.addTableRow(newobj);
		}
	}

	@Override
	public void openModifyWindow() {
	}
}
