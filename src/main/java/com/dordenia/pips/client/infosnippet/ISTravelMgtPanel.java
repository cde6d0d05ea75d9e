/*
 * Shows the "travelrecord" array of a data JSON object as a table whose columns come from the same
 * key of a template JSON object. The constructor stores both objects before calling start().
 * setCustomData builds the columns from the template, and refurbishView loads the rows from the
 * data object.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class ISTravelMgtPanel extends OriMgtPanel {

	JSONObject m_isdata = null;
	JSONObject m_isTemplate = null;
	String colname="travelrecord";
	
	public ISTravelMgtPanel(JSONObject isdata,JSONObject isTemplate) {
		try {
			m_isdata = isdata;
			m_isTemplate = isTemplate;
			this.setName("信息片段游历记录");
			this.start();
		}
		catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}
	
	public void setCustomData() {
		JSONArray travelfields = m_isTemplate==null?null:m_isTemplate.optJSONArray(colname);
		// A null template, or a missing or empty array, falls back to one placeholder column bound
		// to "id" and 100 wide.
		if (travelfields==null || travelfields.length()<=0) {
			this.setTableColumn(new String[] { "无格式" });
			this.setTableColumn_DB(new String[] { "id"});
			this.setTableColumnWidths(new int[] { 100 });
		}
		else {
			String[] columns = new String[travelfields.length()];
			String[] columndbs = new String[travelfields.length()];
			for (int i=0;i<travelfields.length();i++) {
				JSONObject obj = travelfields.optJSONObject(i);
				// Each entry gives a heading from "sname" and a data key from "dname"; e.g.
				// {"sname":"Place","dname":"place"} yields a column headed Place that reads key
				// place.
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
	public void refurbishView() {
		this.setDataToTable(m_isdata!=null?m_isdata.optJSONArray(colname):null);
	}
	
	public void openAddWindow() {
	}
	public void openModifyWindow() {
	}
}
