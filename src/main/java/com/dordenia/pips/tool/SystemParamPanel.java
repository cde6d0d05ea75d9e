/*
 * Management panel that lists system run parameters in a four-column table and opens
 * SystemParamConfigDlg to add or edit rows. setCustomData maps the column headers to the JSON keys
 * name, sname, val and desc, which are the same keys the dialog reads and writes. Both add and
 * modify refuse a parameter name already held by another row before they change the table.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/***************************************************************************
 *  @see SystemParamConfigDlg
 ***************************************************************************/
public class SystemParamPanel extends OriMgtPanel {
/***************************************************************************
 *   <br>功能说明：构造
 ***************************************************************************/
	public SystemParamPanel() {
		try {
			setName("系统运行参数");
			setInfo("./config/pips/config.xml", "pips_sys", "config");
			
            start();
        }
        catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
	}
/***************************************************************************
 *   <br>功能说明：个性化配置本界面
 ***************************************************************************/
	public void setCustomData() {
		// Headers, data keys and widths are parallel arrays; for example, index 2 pairs the value
		// header with key val and width 600.
		this.setTableColumn(new String[] {
			 "参数名称", "显示名称", "参数赋值", "参数说明"
        });
        this.setTableColumn_DB(new String[] {
			 "name" , "sname", "val", "desc"
        });
		this.setTableColumnWidths(new int[] {
			 230, 230, 600, 230
        });
		getMgtTable().setSelectionMode(2);
	}
/***************************************************************************
 *   <br>功能说明：添加数据 
 ***************************************************************************/
	public void openAddWindow() {
		SystemParamConfigDlg dlg = new SystemParamConfigDlg("系统运行参数");
		dlg.showView();
		if(dlg.isOpertionOk()) {
			//	获取用户配置的数据
			JSONObject newdata = (JSONObject)dlg.getGuiData();
			//	检查合法性
			String name = newdata.optString("name");
			// A duplicate name is refused: the existing row is selected, a warning is shown, and
			// nothing is inserted.
			int idx = getIndex("name", name);
			if(idx >= 0) {
				this.setSelectedRow(idx);
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 参数已经存在！请修改。");
				return;
			}
			//	插入到当前选中行之后
			int count = getMgtTable().getRowCount();
			// If row 3 is selected, the new row is inserted at index 4 and selected. If nothing is
			// selected (-1), the row is appended, and count, read before the append, is its index.
			idx = getMgtTable().getSelectedRow();
			if(idx != -1) {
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
/***************************************************************************
 *   <br>功能说明：修改选定的数据
 ***************************************************************************/
	public void openModifyWindow() {
		JSONObject data = getSeletedDataFromGui();
		if(data == null) {
			OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个参数进行修改！");
			return;
		}
		// The selected index is captured before the dialog opens, so the same row can be compared
		// against and reselected afterwards.
		int iselect = getMgtTable().getSelectedRow();
		
		SystemParamConfigDlg dlg = new SystemParamConfigDlg("系统运行参数");
		dlg.setDlgType(1);
		dlg.setDataToGui(data);
		dlg.showView();
		if(dlg.isOpertionOk()) {
			//	获取用户配置的数据
			JSONObject newdata = (JSONObject)dlg.getGuiData();
			//	检查重复情况
			String name = newdata.optString("name");
			int idx = getIndex("name", name);
			// A match at iselect itself is allowed, so saving with an unchanged name passes; only
			// a match in a different row is rejected.
			if(idx >= 0 && idx != iselect) {
				OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 参数已经存在！请重新修改。");
				return;
			}
			//	处理更新
			JSONArray datas = new JSONArray();
			datas.put(newdata);
			updateSelectedTableRow(datas);
			this.setSelectedRow(iselect);
		}
	}
/***************************************************************************
 *   <br>功能说明：记录属性
 ***************************************************************************/
	public void openPropertyWindow() {
		// Viewing properties reuses the modify dialog and its duplicate check.
		openModifyWindow();
	}
}
