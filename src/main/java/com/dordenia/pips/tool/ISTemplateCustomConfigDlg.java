/*
 * A configuration dialog for defining a template on top of a base template, whose bases are read
 * from matching files under config/pips. Picking a base in the combo box reloads the property
 * panel, the main-structure panel and the two checklists, for annotations and relations.
 * setDataToGui loads a saved JSON template into the widgets. getDataFromGui rebuilds that JSON
 * from the widgets. The main structure is kept in the panel's table as a flat list of rows, each
 * tagged with its parent's dotted "path". setMainStructDatas and getMainStructDatas turn the
 * nested JSON into that flat form and back.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckedList;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriSubTabbedPane;
import com.dordenia.pips.tool.gui.OriTabbedPane;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JPanel;

public class ISTemplateCustomConfigDlg extends OriConfDlg
{
  JPanel panel1 = new JPanel();
  OriPanel m_pnlInfo = new OriPanel("");
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  String m_strTitle = "";
  OriButton m_btnOK = new OriButton();
  OriButton m_btnCancel = new OriButton();
  OriLabel m_labBase = new OriLabel();
  OriComboBox m_combBase = new OriComboBox();
  OriTextField m_txtName = new OriTextField();
  OriTextField m_txtVer = new OriTextField();
  OriLabel m_labName = new OriLabel();
  OriLabel m_labAnnotion = new OriLabel();
  OriLabel m_labRelation = new OriLabel();
  OriLabel m_labVer = new OriLabel();
  OriTabbedPane m_parampnl = new OriSubTabbedPane();
  ISPropertyCustomPanel m_propertypnl = new ISPropertyCustomPanel();
  OriPanel m_annotationpnl = new OriPanel();
  ISMainStructPanel m_mainstructpnl = new ISMainStructPanel();
  OriCheckedList m_annotationlist = new OriCheckedList();
  OriScrollPane m_listPane = new OriScrollPane();
  OriCheckedList m_relationlist = new OriCheckedList();
  OriScrollPane m_rlistPane = new OriScrollPane();
  /**
   * Copied from the loaded object by setDataToGui and written back unchanged by getDataFromGui, so
   * an edited template keeps its file name.
   */
  String filename = "";

  /**
   * The order matters: jbInit creates and lays out the widgets, then checkGuiData(1) installs the
   * field documents and fills the base combo. Only after that are the main-structure panel and the
   * dialog started. Any exception is logged rather than thrown, so the caller can receive a partly
   * built dialog.
   */
  public ISTemplateCustomConfigDlg(String strTitle) {
    try {
      this.m_strTitle = strTitle;
      jbInit();
      checkGuiData(1);
      this.m_mainstructpnl.setFather(this);
      this.m_mainstructpnl.start();
      start();
    } catch (Exception _ex) {
      OriLog.getLogger(getClass()).error(OriLog.logStack(_ex));
    }
  }

  void jbInit() throws Exception
  {
    // In every GridBagConstraints below, anchor 18 is NORTHWEST; fill 0 is NONE, 1 is BOTH and 2
    // is HORIZONTAL.
    this.panel1.setLayout(this.gridBagLayout1);
    this.m_pnlInfo.setLayout(this.gridBagLayout2);

    this.m_labBase.setText("微观结构名");
    this.m_labName.setText("格式名称");
    this.m_labVer.setText("版本");
    this.m_labAnnotion.setText("选择内容标注要素");
    this.m_labRelation.setText("选择关联关系类型");

    this.m_btnOK.setMaximumSize(new Dimension(70, 24));
    this.m_btnOK.setMinimumSize(new Dimension(70, 24));
    this.m_btnOK.setPreferredSize(new Dimension(70, 24));
    this.m_btnOK.setText("确认");
    this.m_btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ISTemplateCustomConfigDlg.this.m_btnOK_actionPerformed(e);
      }
    });

    this.m_btnCancel.setMaximumSize(new Dimension(70, 24));
    this.m_btnCancel.setMinimumSize(new Dimension(70, 24));
    this.m_btnCancel.setPreferredSize(new Dimension(70, 24));
    this.m_btnCancel.setText("取消");
    this.m_btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ISTemplateCustomConfigDlg.this.m_btnCancel_actionPerformed(e);
      }
    });

    this.m_combBase.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ISTemplateCustomConfigDlg.this.m_combBase_actionPerformed(e);
      }
    });
    this.m_combBase.setMinimumSize(new Dimension(124, 24));
    this.m_combBase.setPreferredSize(new Dimension(124, 24));
    this.m_txtName.setMinimumSize(new Dimension(124, 24));
    this.m_txtName.setPreferredSize(new Dimension(124, 24));

    this.m_parampnl.addTab("个体属性", this.m_propertypnl);
    this.m_parampnl.addTab("主体结构", this.m_mainstructpnl);
    this.m_parampnl.addTab("内容标注/关联关系", this.m_annotationpnl);

    this.m_listPane.getViewport().add(this.m_annotationlist);
    this.m_rlistPane.getViewport().add(this.m_relationlist);

    OriPanel annopnl = new OriPanel();
    annopnl.setLayout(new GridBagLayout());
    annopnl.setMinimumSize(new Dimension(680, 460));
    annopnl.setPreferredSize(new Dimension(680, 460));
    annopnl.add(this.m_labAnnotion, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 5, 5, 5), 0, 0));
    annopnl.add(this.m_labRelation, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 5, 5, 5), 0, 0));
    annopnl.add(this.m_listPane, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 5, 5, 5), 0, 0));
    annopnl.add(this.m_rlistPane, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 5, 5, 5), 0, 0));
    this.m_annotationpnl.add(annopnl, "Center");

    this.m_pnlInfo.setPreferredSize(new Dimension(360, 460));
    this.m_pnlInfo.setMinimumSize(new Dimension(360, 460));
    this.m_pnlInfo.setOpaque(true);
    // The panel is sized to the screen minus 200 in each direction, and the same Dimension is then
    // grown by 10 in height for the dialog. For example, a 1920x1080 screen gives 1720x880, then
    // 1720x890.
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    d.height -= 200;
    d.width -= 200;
    this.panel1.setMinimumSize(d);
    this.panel1.setPreferredSize(d);
    d.height += 10;
    setMinimumSize(d);
    setPreferredSize(d);
    add(this.panel1, "Center");

    this.m_pnlInfo.add(this.m_labBase, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 5, 5, 5), 0, 0));
    this.m_pnlInfo.add(this.m_combBase, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 5, 5, 5), 0, 0));
    this.m_pnlInfo.add(this.m_labName, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 5, 5, 5), 0, 0));
    this.m_pnlInfo.add(this.m_txtName, new GridBagConstraints(3, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 5, 5, 5), 0, 0));
    this.m_pnlInfo.add(this.m_labVer, new GridBagConstraints(4, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 5, 5, 5), 0, 0));
    this.m_pnlInfo.add(this.m_txtVer, new GridBagConstraints(5, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 5, 5, 5), 0, 0));
    this.m_pnlInfo.add(this.m_parampnl, new GridBagConstraints(0, 1, 6, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 5, 5, 5), 0, 0));
    // The info panel spans both grid rows of column 0 and takes all extra space, while OK and
    // Cancel are stacked in column 1.
    this.panel1.add(this.m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0D, 1.0D, 18, 1, new Insets(2, 2, 2, 2), 0, 0));
    this.panel1.add(this.m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(10, 10, 10, 10), 0, 0));
    this.panel1.add(this.m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 10, 0, 10), 0, 0));
  }

  /**
   * Acts on iType: 1 sets up the fields and loads the bases, 2 does nothing, and 3 validates. For
   * 3, a non-null string from the name field's isEmpty check is returned to the caller as the
   * failure; null means the data passed.
   */
  public String checkGuiData(int iType)
  {
    if (iType == 1) {
      this.m_txtName.setDocument(new OriNameDocument(512));
      this.m_txtVer.setDocument(new OriStrDocument(1024));
      this.m_txtName.setLabel(true, this.m_labName);
      initISTemplareBases();
      this.m_txtName.grabFocus();
      return null;
    }if (iType == 2) {
      return null;
    }
    if (iType == 3) {
      String t = this.m_txtName.isEmpty();
      if (t != null) return t;
    }
    return null;
  }

  public void setCustomData()
  {
    setDisplayMode(2);
    setTitle(this.m_strTitle);
  }

  /**
   * Only the first JSON object of each file is used, and it is added to the combo under its "name"
   * key. A file that cannot be read or parsed is skipped, and a JSONException is swallowed so the
   * remaining files still load.
   */
  private void initISTemplareBases() {
    File[] tplfiles = FileUtils.getFiles("config/pips", "istemplate*.xml");
    for (int i = 0; (tplfiles != null) && (i < tplfiles.length); i++) {
      try {
        String m_filename = tplfiles[i].getAbsolutePath();
        String data = FileUtils.getDataFromFile(m_filename);
        if (data == null) continue;
        JSONArray datas = Utils.getJSONArrayFromElements(data);
        if (datas == null)
          continue;
        JSONObject obj = datas.optJSONObject(0);
        if (obj == null) continue;
        this.m_combBase.addItem(obj, "name");
      }
      catch (JSONException ex) {
      }
    }
    this.m_combBase.setSelectedIndex(0);
  }

  /**
   * Keys whose arrays would be empty ("islist", "property", "annotation", "relation", "mainstruct"
   * and the three record lists) are left out of the result. A JSONException partway through is
   * logged and the partly filled object is still returned.
   */
  public JSONObject getDataFromGui() {
    JSONObject objData = new JSONObject();
    try {
      objData.put("filename", filename);
      objData.put("basename", this.m_combBase.getSelectedItem("name"));
      objData.put("name", this.m_txtName.getText().toString());
      objData.put("ver", this.m_txtVer.getText().toString());

      JSONArray datas = this.m_propertypnl.getTableModel().getAllValues();
      if ((datas != null) && (datas.length() > 0)) {
        JSONArray islists = new JSONArray();
        JSONArray propertys = new JSONArray();
        // Only rows flagged valid go into "property". A valid row that is also flagged islist
        // additionally adds a summary entry holding just sname, dname and dtype. An invalid row
        // gets islist forced to false on the row object.
        for (int i = 0; i < datas.length(); i++) {
          JSONObject data = datas.optJSONObject(i);
          boolean islist = data.optBoolean("islist");
          boolean valid = data.optBoolean("valid");
          if (valid) {
            propertys.put(data);
            if (islist)
            {
              JSONObject obj1 = new JSONObject();
              obj1.put("sname", data.optString("sname"));
              obj1.put("dname", data.optString("dname"));
              obj1.put("dtype", data.optString("dtype"));
              islists.put(obj1);
            }
          } else {
            data.put("islist", false);
          }
        }
        if (islists.length() > 0) objData.put("islist", islists);
        if (propertys.length() > 0) objData.put("property", propertys); 
      }
      datas = new JSONArray();
      // Only checked annotations are written, and the checklist's own check key is removed from
      // each.
      for (int i = 0; i < this.m_annotationlist.getListModel().getSize(); i++) {
        if (this.m_annotationlist.getCheck(i)) {
          JSONObject obj = this.m_annotationlist.getJSONObjectAt(i);
          obj.remove(this.m_annotationlist.getCheckName());
          datas.put(obj);
        }
      }
      if (datas.length() > 0) objData.put("annotation", datas);
      datas = new JSONArray();
      String checkname = this.m_relationlist.getCheckName();
      // Unlike annotations, every relation is written, with "valid" set from whether its check
      // value is "1". For example, three relation types with one checked give three entries, one
      // of them valid true.
      for (int i = 0; i < this.m_relationlist.getListModel().getSize(); i++) {
        JSONObject obj = this.m_relationlist.getJSONObjectAt(i);
        if ("1".equalsIgnoreCase(obj.optString(checkname)))
          obj.put("valid", true);
        else {
          obj.put("valid", false);
        }
        obj.remove(checkname);
        datas.put(obj);
      }
      if (datas.length() > 0) objData.put("relation", datas);

      // The flat table rows are folded back into a nested tree starting from the top-level path
      // "".
      datas = getMainStructDatas(this.m_mainstructpnl.getTableModel().getAllValues(), "");
      if ((datas != null) && (datas.length() > 0)) {
        objData.put("mainstruct", datas);
      }

      // These three record lists are not edited here; they are copied straight from the selected
      // base template.
      datas = this.m_combBase.getSelectedJSONObject().optJSONArray("userecord");
      if ((datas != null) && (datas.length() > 0))
        objData.put("userecord", datas);
      datas = this.m_combBase.getSelectedJSONObject().optJSONArray("sharerecord");
      if ((datas != null) && (datas.length() > 0))
        objData.put("sharerecord", datas);
      datas = this.m_combBase.getSelectedJSONObject().optJSONArray("travelrecord");
      if ((datas != null) && (datas.length() > 0))
        objData.put("travelrecord", datas);
    }
    catch (JSONException ex) {
      OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
    }
    return objData;
  }

  public void closeWindow() {
    getMainStructDatas(this.m_mainstructpnl.getTableModel().getAllValues(), "");
    super.closeWindow();
  }

  /**
   * Builds the tree for the rows whose "path" equals path, compared ignoring case. Each matching
   * row's children are found under the path path.dname and stored in the row under the key dname,
   * and "path" is removed. For example, rows A (path ""), B (path "A") and C (path "A.B") become
   * [{dname:A, A:[{dname:B, B:[{dname:C}]}]}]. Rows with no "path", or whose parent chain never
   * reaches the top, are dropped. Each level rescans the whole list.
   */
  private JSONArray getMainStructDatas(JSONArray olddatas, String path) {
    JSONArray datas = new JSONArray();
    for (int i = 0; (olddatas != null) && (i < olddatas.length()); i++) {
      JSONObject obj = olddatas.optJSONObject(i);
      if ((obj == null) || (!obj.has("path"))) continue;
      String path1 = obj.optString("path");
      if (!path1.equalsIgnoreCase(path))
        continue;
      String dname = obj.optString("dname");
      String newpath = path.length() == 0 ? dname : new StringBuilder().append(path).append(".").append(dname).toString();
      // Recursion only happens when at least one row has this row as its parent, so leaf rows get
      // no empty child array. A row without a dname has no children: at the top level its newpath
      // is "" again, which would find the row itself.
      JSONObject subdata = olddatas.getJSONObjectByKey("path", newpath);
      if ((subdata != null) && (dname.length() > 0)) {
        try {
          JSONArray subdatas = getMainStructDatas(olddatas, newpath);
          obj.put(dname, subdatas);
        }
        catch (JSONException ex)
        {
        }
      }
      obj.remove("path");
      datas.put(obj);
    }

    return datas;
  }

  /**
   * A null object leaves the dialog unchanged. Annotations are matched by "name" and relations by
   * "type" against the lists filled from the base. Saved entries with no match in the lists are
   * ignored.
   */
  public void setDataToGui(JSONObject _obj)
  {
    if (_obj == null) return;
    JSONObject baseobj = this.m_combBase.getSelectedJSONObject();
    this.m_propertypnl.setBaseData(baseobj, this.m_mainstructpnl);
    filename = _obj.optString("filename");
    String val = _obj.optString("name");
    this.m_txtName.setText(val);
    val = _obj.optString("basename");
    this.m_combBase.setSelectedItem("name", val);
    val = _obj.optString("ver");
    this.m_txtVer.setText(val);
    this.m_propertypnl.setDatas(_obj.optJSONArray("property"));

    JSONArray annodatas = _obj.optJSONArray("annotation");
    for (int i = 0; (annodatas != null) && (i < annodatas.length()); i++) {
      String name = annodatas.optJSONObject(i).optString("name");
      int idx = this.m_annotationlist.getIndex("name", name);
      if (idx >= 0) this.m_annotationlist.setCheck(idx, true);

    }

    JSONArray reldatas = _obj.optJSONArray("relation");
    for (int i = 0; (reldatas != null) && (i < reldatas.length()); i++) {
      String type = reldatas.optJSONObject(i).optString("type");
      boolean valid = reldatas.optJSONObject(i).optBoolean("valid");
      int idx = this.m_relationlist.getIndex("type", type);
      // The stored valid flag, not just the entry being present, decides the check, because
      // getDataFromGui writes unchecked relations too.
      if (idx >= 0) this.m_relationlist.setCheck(idx, valid);
    }

    JSONArray mainstructdatas = setMainStructDatas(_obj.optJSONArray("mainstruct"), "");
    this.m_mainstructpnl.setDataToTable(mainstructdatas);
  }

  /**
   * Does the reverse of getMainStructDatas: it flattens the nested tree in preorder, so each row
   * is followed by its descendants. Each row is stamped with its parent's path, and the nested
   * array is taken out of the key dname. For example, [{dname:A, A:[{dname:B}]}] becomes A (path
   * "") then B (path "A"). Rows that already carry "path" are skipped, and a JSONException skips
   * only the current row.
   */
  private JSONArray setMainStructDatas(JSONArray datas, String path)
  {
    JSONArray newdatas = new JSONArray();
    for (int i = 0; (datas != null) && (i < datas.length()); i++)
      try {
        JSONObject obj = datas.optJSONObject(i);
        if ((obj == null) || (obj.has("path")))
          continue;
        String dname = obj.optString("dname");
        JSONArray subdatas = obj.optJSONArray(dname);
        obj.put("path", path);
        newdatas.put(obj);
        if (subdatas != null) {
          obj.remove(dname);
          String newpath = path.length() == 0 ? dname : new StringBuilder().append(path).append(".").append(dname).toString();
          JSONArray newsubdatas = setMainStructDatas(subdatas, newpath);
          for (int j = 0; j < newsubdatas.length(); j++)
            newdatas.put(newsubdatas.getJSONObject(j));
        }
      }
      catch (JSONException ex)
      {
      }
    return newdatas;
  }

  /**
   * If the superclass's OK handling reports failure, focus returns to the name field, the field
   * that validation type 3 checks.
   */
  void m_btnOK_actionPerformed(ActionEvent e) {
    actionPerformed_Ok(e);
    if (!isOpertionOk()) this.m_txtName.grabFocus();
  }

  void m_btnCancel_actionPerformed(ActionEvent e) {
    actionPerformed_Cancel(e);
  }

  /**
   * Changing the base clears both checklists and refills them from the base's "annotation" (keyed
   * by name) and "relation" (keyed by type) arrays. Any checks made before are lost.
   */
  void m_combBase_actionPerformed(ActionEvent e) {
    int idx = this.m_combBase.getSelectedIndex();
    if (idx >= 0) {
      JSONObject baseobj = this.m_combBase.getSelectedJSONObject();
      this.m_propertypnl.setBaseData(baseobj, this.m_mainstructpnl);
      this.m_mainstructpnl.setBaseDatas(baseobj);

      this.m_relationlist.removeAllElements();
      this.m_annotationlist.removeAllElements();
      JSONArray annodatas = baseobj.optJSONArray("annotation");
      this.m_annotationlist.setValue(annodatas, "name");

      JSONArray reldatas = baseobj.optJSONArray("relation");
      this.m_relationlist.setValue(reldatas, "type");
    }
  }
}
