/*
 * Manages the table of enable rules stored in an XML config, with a fixed set of columns. Add and
 * modify both open AbilityRuleConfigDlg and reject any rule whose name another row already uses.
 * Rows are keyed by the same field names that the dialog's getDataFromGui produces.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.ListSelectionModel;

public class AbilityRulePanel extends OriMgtPanel {

  public AbilityRulePanel()
  {
    super();

    try {
      super.setName("信息库使能规则");

      super.setInfo("./config/pips/abilityrule.xml"
          , "pips_overtp"
          , "abilityrule");

      start();
    } catch(Exception ex) {
      OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
    }
  }

  public void setCustomData() {
    // The headers match setTableColumn_DB by position: 12 headers, 12 keys and 12 widths of 150.
    setTableColumn(new String[]{
        "使能名称"
        , "使能字段名称"
        , "使能数据名"
        , "触发数据名"
        , "使能类型"
        , "周期类型"
        , "提前时长"
        , "不使能类别"
        , "触发应用名"
        , "触发动作"
        , "触发数据"
        , "数据类型"});

    setTableColumn_DB(new String[]{
        "name"
        , "fname"
        , "dname"
        , "tname"
        , "type"
        , "looptype"
        , "timelen"
        , "infocat"
        , "appname"
        , "action"
        , "data"
        , "dtype"
    });

    setTableColumnWidths(new int[]{150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150});

    getMgtTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  }

  /**
   * A duplicate name selects the existing row and stops. Otherwise the rule goes just below the
   * selected row, or at the end when nothing is selected. For example, with 5 rows and none
   * selected, count is read as 5 before the add, so the new row at index 5 is selected.
   */
  public void openAddWindow() {
    AbilityRuleConfigDlg dlg = new AbilityRuleConfigDlg("信息库使能字段的使能规则");
    dlg.showView();
    if(dlg.isOpertionOk()) {
      JSONObject newdata = (JSONObject)dlg.getGuiData();
      //===定制：检查是否存在同名的类型===
      String name = newdata.optString("name");
      int idx = getIndex("name", name);
      if(idx >= 0) {
        setSelectedRow(idx);
        OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 规则已经存在！请修改。");
        return;
      }

      int count = getMgtTable().getRowCount();
      idx = getMgtTable().getSelectedRow();
      if(idx != -1) {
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

  public void openModifyWindow() {
    JSONObject data = getSeletedDataFromGui();
    if(data == null) {
      OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择一个规则进行修改！");
      return;
    }
    // The selected row is captured before the dialog opens, and the update is applied to that same
    // row.
    int iselect = getMgtTable().getSelectedRow();

    AbilityRuleConfigDlg dlg = new AbilityRuleConfigDlg("信息库使能字段的使能规则");
    dlg.setDlgType(1);
    dlg.setDataToGui(data);
    dlg.showView();
    if(dlg.isOpertionOk()) {
      JSONObject newdata = (JSONObject)dlg.getGuiData();

      String name = newdata.optString("name");
      int idx = getIndex("name", name);
      // A name match is allowed only when it is the row being edited. For example, editing row 3
      // without renaming it finds index 3 and passes.
      if(idx >= 0 && idx != iselect) {
        OriPrintf.OPTION_WARNING_MESSAGE(this, name + " 规则已经存在！请重新修改。");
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
