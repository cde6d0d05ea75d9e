/*
 * Edits one rule record in a dialog and turns it into a flat JSONObject. The constructor builds
 * the layout in jbInit, then calls checkGuiData(1), which fills the two combo boxes and, through
 * initPipsField, fills both checked lists from a field-definition file, and only then calls
 * start(). setDataToGui restores an existing record into these widgets. getDataFromGui reads them
 * back out, joining the checked fields into parallel comma lists. checkGuiData(3) reports the
 * first required input that is empty, and the OK button moves focus to the field list when the
 * base dialog reports the operation as failed.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckedList;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextField;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Each combo item and checked-list item is a JSONObject. Combos show "name" and store "val". List
 * items carry name, dname and dtype.
 */
public class AbilityRuleConfigDlg extends OriConfDlg {
  JPanel panel1 = new JPanel();
  OriPanel m_pnlInfo = new OriPanel("");
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  String m_strTitle = "";
  OriButton m_btnOK = new OriButton();
  OriButton m_btnCancel = new OriButton();
  
  OriTextField m_txtName = new OriTextField();
  OriNumberField m_txtTimelen = new OriNumberField(0,3,0.0,999.0,false);
  OriComboBox m_combType = new OriComboBox();
  OriComboBox m_combLoopType = new OriComboBox();
  /**
   * Both checked lists are filled from the same field definitions. The enable list is matched and
   * saved by "name", while the trigger list is matched and saved by "dname".
   */
  OriCheckedList m_chkFName = new OriCheckedList();
  OriCheckedList m_chkTName = new OriCheckedList();
  OriTextField m_txtData = new OriTextField();
  OriTextField m_txtAppname = new OriTextField();
  OriTextField m_txtInfocat = new OriTextField();
  OriTextField m_txtAction = new OriTextField();
  OriLabel m_labName = new OriLabel();
  OriLabel m_labTimelen = new OriLabel();
  OriLabel m_labLooptype = new OriLabel();
  OriLabel m_labType = new OriLabel();
  OriLabel m_labFName = new OriLabel();
  OriLabel m_labTName = new OriLabel();
  OriLabel m_labAppname = new OriLabel();
  OriLabel m_labData = new OriLabel();
  OriLabel m_labAction = new OriLabel();
  OriLabel m_labInfocat = new OriLabel();

  /**
   * The title is stored before start() runs, so setCustomData can apply it. Any exception while
   * building the dialog is only logged, which can leave a partly built dialog.
   */
  public AbilityRuleConfigDlg(String strTitle)
  {
    super();

    try {
      m_strTitle = strTitle;
      jbInit();

      // 1: initialise the GUI data
      checkGuiData(1);

      start();
    } catch(Exception ex) {
      OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
    }
  }

  void jbInit() throws Exception {
    this.panel1.setLayout(gridBagLayout1);
    m_pnlInfo.setLayout(gridBagLayout2);
    m_labName.setText("使能规则名");
    m_labFName.setText("使能字段名");
    m_labTName.setText("触发字段名");
    m_labInfocat.setText("不使能信息类别");
    m_labAppname.setText("触发应用名");
    m_labAction.setText("触发动作");
    m_labData.setText("触发数据");
    m_labLooptype.setText("周期类型");
    m_labType.setText("使能类型");
    m_labTimelen.setText("提前时长");
    m_btnOK.setMaximumSize(new Dimension(70, 24));
    m_btnOK.setMinimumSize(new Dimension(70, 24));
    m_btnOK.setPreferredSize(new Dimension(70, 24));
    m_btnOK.setText("确认");
    m_btnOK.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_btnOK_actionPerformed(e);
        }
      });
    m_btnCancel.setMaximumSize(new Dimension(70, 24));
    m_btnCancel.setMinimumSize(new Dimension(70, 24));
    m_btnCancel.setPreferredSize(new Dimension(70, 24));
    m_btnCancel.setText("取消");
    m_btnCancel.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_btnCancel_actionPerformed(e);
        }
      });
    m_txtData.setMinimumSize(new Dimension(124, 24));
    m_txtData.setPreferredSize(new Dimension(124, 24));
    m_txtInfocat.setMinimumSize(new Dimension(124, 24));
    m_txtInfocat.setPreferredSize(new Dimension(124, 24));
    m_txtAppname.setMinimumSize(new Dimension(124, 24));
    m_txtAppname.setPreferredSize(new Dimension(124, 24));
    m_txtAction.setMinimumSize(new Dimension(124, 24));
    m_txtAction.setPreferredSize(new Dimension(124, 24));
    m_pnlInfo.setPreferredSize(new Dimension(360, 460));
    m_pnlInfo.setMinimumSize(new Dimension(360, 460));
    m_pnlInfo.setOpaque(true);
    this.panel1.setMinimumSize(new Dimension(620, 450));
    this.panel1.setPreferredSize(new Dimension(620, 450));
    this.setMinimumSize(new Dimension(630, 460));
    this.setPreferredSize(new Dimension(630, 460));
    add(this.panel1, "Center");
    
    m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,5, 5, 5), 0, 0));
    m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    
    m_pnlInfo.add(m_labFName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    // Both checked lists sit inside scroll panes and fill their cells, so long field lists scroll
    // instead of stretching the dialog.
    m_pnlInfo.add(new OriScrollPane(m_chkFName), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,5,5,5), 0, 0));
    
    m_pnlInfo.add(m_labTName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    // Weighty is 2.0 here against 1.0 for the enable list, so extra height is split 1:2. For
    // example, 90 spare pixels give about 30 to the enable list and 60 to the trigger list.
    m_pnlInfo.add(new OriScrollPane(m_chkTName), new GridBagConstraints(1, 2, 1, 1, 1.0, 2.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,5,5,5), 0, 0));
    
    m_pnlInfo.add(m_labType, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,5, 5, 5), 0, 0));
    m_pnlInfo.add(m_combType, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    
    m_pnlInfo.add(m_labLooptype, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,5, 5, 5), 0, 0));
    m_pnlInfo.add(m_combLoopType, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    
    m_pnlInfo.add(m_labTimelen, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,5, 5, 5), 0, 0));
    m_pnlInfo.add(m_txtTimelen, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    
    m_pnlInfo.add(m_labAppname, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,5, 5, 5), 0, 0));
    m_pnlInfo.add(m_txtAppname, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    
    m_pnlInfo.add(m_labAction, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,5, 5, 5), 0, 0));
    m_pnlInfo.add(m_txtAction, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    
    m_pnlInfo.add(m_labData, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,5, 5, 5), 0, 0));
    m_pnlInfo.add(m_txtData, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    
    m_pnlInfo.add(m_labInfocat, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,5, 5, 5), 0, 0));
    m_pnlInfo.add(m_txtInfocat, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    
    // The info panel spans two grid rows, so OK and Cancel stack in column 1 beside it, one per
    // row.
    this.panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    this.panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
  }

  @Override
  public String checkGuiData(int iType)
  {
    // 1: init, 2: update, 3: save
    if(iType == 1) {
      try {
        m_txtName.setLabel(true, m_labName);
        
        m_txtData.setDocument(new OriStrDocument(1024));
        m_txtAction.setDocument(new OriStrDocument(1024));
        m_txtInfocat.setDocument(new OriStrDocument(1024));
        
        // The first type entry has an empty label and val "0", so a new rule that keeps the
        // default selection is saved with type "0".
        JSONObject obj = new JSONObject();
        obj.put("name", "");
        obj.put("val", "0");
        m_combType.addItem(obj, "name");
        obj = new JSONObject();
        obj.put("name", "纪念");
        obj.put("val", "1");
        m_combType.addItem(obj, "name");
        
        obj = new JSONObject();
        obj.put("name", "有效");
        obj.put("val", "2");
        m_combType.addItem(obj, "name");
        
        obj = new JSONObject();
        obj.put("name", "过程");
        obj.put("val", "3");
        m_combType.addItem(obj, "name");
        
        // The loop-type values "0" and "1" are what getDataFromGui writes as "looptype", and what
        // setDataToGui matches when it restores a record.
        obj = new JSONObject();
        obj.put("name", "非周期");
        obj.put("val", "0");
        m_combLoopType.addItem(obj, "name");
        
        obj = new JSONObject();
        obj.put("name", "每年");
        obj.put("val", "1");
        m_combLoopType.addItem(obj, "name");
        
        // The duration starts at "0" so an untouched dialog still saves a number. setDataToGui
        // only overwrites it when the record has a non-empty timelen.
        m_txtTimelen.setText("0");
        
        // The checked lists must be filled before setDataToGui runs, because restoring a record
        // only ticks items that already exist.
        initPipsField();

        return null;
      } catch (JSONException ex) {}
    }
    if(iType == 2) {
      return null;
    }
    // Mode 3 checks the name first and then the enable-field list, returning the first non-null
    // message from isEmpty. When both are empty, only the name message is returned. Null means the
    // input passed.
    if(iType == 3) {
      String t = m_txtName.isEmpty();
      if(t != null)
        return t;
      
      t = m_chkFName.isEmpty();
      if(t != null)
        return t;

      return null;
    }
    return null;
  }

  /**
   * The title comes from the string given to the constructor.
   */
  public void setCustomData() {
    super.setDisplayMode(2);
    super.setTitle(m_strTitle);
  }

  /**
   * fname, dname and dtype come from the same checked items in the same order, so position i in
   * each list describes one field. For example, ticking {name:a,dname:A,dtype:int} and
   * {name:b,dname:B,dtype:str} gives "a,b", "A,B" and "int,str". If a JSONException is thrown, it
   * is logged and the keys already put are still returned.
   */
  public JSONObject getDataFromGui() {
    JSONObject objData = new JSONObject();
    try {
      objData.put("name", m_txtName.getText());
      objData.put("type", m_combType.getSelectedItem("val"));
      
      int[] idxs = m_chkFName.getCheckedIndices();
      ArrayList fnames = new ArrayList();
      ArrayList dnames = new ArrayList();
      ArrayList dtypes = new ArrayList();
      for(int i = 0; i < idxs.length; i++) {
        JSONObject obj = m_chkFName.getJSONObjectAt(idxs[i]);
        fnames.add(obj.getString("name"));
        dnames.add(obj.getString("dname"));
        dtypes.add(obj.getString("dtype"));
      }
      objData.put("fname", Utils.changeListToString(fnames, "", ","));
      objData.put("dname", Utils.changeListToString(dnames, "", ","));
      objData.put("dtype", Utils.changeListToString(dtypes, "", ","));
      
      // The trigger list saves each item's dname rather than its name, which matches how
      // setDataToGui restores it.
      idxs = m_chkTName.getCheckedIndices();
      ArrayList tnames = new ArrayList();
      for(int i = 0; i < idxs.length; i++) {
        JSONObject obj = m_chkTName.getJSONObjectAt(idxs[i]);
        tnames.add(obj.getString("dname"));
      }
      objData.put("tname", Utils.changeListToString(tnames, "", ","));
      objData.put("infocat", m_txtInfocat.getText().trim());
      
      objData.put("data", m_txtData.getText().trim());
      objData.put("appname", m_txtAppname.getText().trim());
      objData.put("action", m_txtAction.getText().trim());
      objData.put("looptype", m_combLoopType.getSelectedItem("val"));
      objData.put("timelen", m_txtTimelen.getText());
      
    } catch(JSONException ex) {
      OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
    }
    return objData;
  }

  /**
   * Missing keys come back from optString as "", so the text fields are cleared. In contrast,
   * type, looptype and timelen keep their initial values unless the record has a non-empty value
   * for them.
   */
  public void setDataToGui(JSONObject obj) {
    if(obj == null)
      return;

    String val = obj.optString("name");
    m_txtName.setText(val);
    
    // setCheck only ticks items whose "name" matches and never unticks any, so the result depends
    // on the freshly built, fully unchecked list.
    val = obj.optString("fname");
    List<String> vals = Utils.changeStringToList(val);
    for(int i = 0; i < vals.size(); i++) {
      m_chkFName.setCheck("name", vals.get(i), true);
    }
    
    val = obj.optString("tname");
    vals = Utils.changeStringToList(val);
    for(int i = 0; i < vals.size(); i++) {
      m_chkTName.setCheck("dname", vals.get(i), true);
    }
    
    val = obj.optString("data");
    m_txtData.setText(val);
    
    val = obj.optString("appname");
    m_txtAppname.setText(val);
    
    val = obj.optString("timelen");
    if(val.length() > 0)
      m_txtTimelen.setText(val);
    
    val = obj.optString("type");
    if(val.length() > 0)
      m_combType.setSelectedItem("val", val);
    
    val = obj.optString("looptype");
    if(val.length() > 0)
      m_combLoopType.setSelectedItem("val", val);
    
    val = obj.optString("infocat");
    m_txtInfocat.setText(val);
    
    val = obj.optString("action");
    m_txtAction.setText(val);
  }

  /**
   * When the base dialog reports the operation as not OK, focus goes to the enable-field list.
   * That list is one of the inputs checked by mode 3.
   */
  void m_btnOK_actionPerformed(ActionEvent e) {
    actionPerformed_Ok(e);
    if(!super.isOpertionOk()) {
      m_chkFName.grabFocus();
    }
  }

  void m_btnCancel_actionPerformed(ActionEvent e) {
    actionPerformed_Cancel(e);
  }
  
  /**
   * If the file cannot be read, getDataFromFile returns null and both lists stay empty without any
   * log entry. If the file's contents cannot be parsed, the failure is logged.
   */
  private void initPipsField() {
    String filename = "./config/pips/pipsfield.xml";
    try{
      String data = FileUtils.getDataFromFile(filename);
      if(data == null)
        return;

      JSONArray datas = Utils.getJSONArrayFromElements(data);
      if(datas == null) {
        OriLog.getLogger(getClass()).error("解析 " + filename + " 数据失败！");
        return;
      }
      
      // only fields with a domain are offered
      for(int i = 0; datas != null && i < datas.length(); i++) {
        JSONObject fieldObj = datas.optJSONObject(i);
        String name = fieldObj.optString("name");
        String domain = fieldObj.optString("domain");
        // Entries with an empty or missing domain are skipped, so they can be neither enabled nor
        // used as triggers.
        if(domain.length() == 0)
          continue;
        JSONObject obj = new JSONObject();
        obj.put("name", name);
        obj.put("dname", fieldObj.optString("dname"));
        obj.put("dtype", fieldObj.optString("dtype"));
        
        m_chkFName.addItem(obj, "name");
        // The trigger list gets a separate JSONObject rebuilt from obj's element form, so the two
        // lists never hold the same instance.
        m_chkTName.addItem(new JSONObject(obj.toElement("obj")), "name");
      }
    }catch(JSONException ex){
      OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
    }
  }
}
