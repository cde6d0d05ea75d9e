/*
 * A dialog for adding, renaming and deleting user labels on a JSON node supplied by the caller,
 * keeping the list widget, the node's "label" array and the server in step. The constructor lays
 * out the widgets, fills the list from the node's "label" array and then calls start(). Each
 * button handler checks the text field and the selection, then sends the label object to a remote
 * service with a temporary "tname" field set to the node's "name". In-place renames are rolled
 * back if that call fails, and inserts and deletes change the list and array only after the call
 * returns. Clicking an entry copies its name into the text field. Errors appear as warning
 * messages and are not thrown.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriList;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class PIPSUserLabelConfDlg extends OriConfDlg
{
   JPanel         panel1        = new JPanel();
   OriPanel                                m_pnlInfo           = new OriPanel("");
   private GridBagLayout gridBagLayout1 = new GridBagLayout();
   private GridBagLayout gridBagLayout2 = new GridBagLayout();
   String                  m_strTitle    = "";
   OriButton               m_btnInsert   = new OriButton("增加");
   OriButton               m_btnUpdate   = new OriButton("修改");
   OriButton               m_btnDelete   = new OriButton("删除");
   OriButton               m_btnCancel   = new OriButton();
   OriList                           m_userlabels    = new OriList();
   boolean                        isOperationOk              = false;
   OriLabel                  m_labName    = new OriLabel("标签名称");
   OriTextField             m_txtName    = new OriTextField();
   /**
    * The node whose "label" array is edited. Only the reference is stored, so each put or removal
    * here changes the caller's object directly.
    */
   JSONObject                       m_percnode = null;
   
   public PIPSUserLabelConfDlg(String strTitle, JSONObject percnode)
   {
      // Any exception during construction is logged and not rethrown, so the constructor itself
      // never throws.
      try
      {
         m_percnode = percnode;
         m_strTitle = strTitle;
         // The layout is built first, then the list is filled from m_percnode, then start() from
         // the base class runs.
         jbInit();
         checkGuiData(1);
         start();
      }
      catch (Exception e)
      {
         OriLog.getLogger(getClass()).error(OriLog.logStack(e));
      }
   }
   

   void jbInit() throws Exception
   {
      panel1.setLayout(gridBagLayout1);
      m_pnlInfo.setLayout(gridBagLayout2);
      
      m_btnInsert.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_btnInsert_actionPerformed(e);
         }
      });
      
      m_btnUpdate.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_btnUpdate_actionPerformed(e);
         }
      });
      
      m_btnDelete.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_btnDelete_actionPerformed(e);
         }
      });

      m_btnUpdate.setMaximumSize(new Dimension(70, 24));
      m_btnUpdate.setMinimumSize(new Dimension(70, 24));
      m_btnUpdate.setPreferredSize(new Dimension(70, 24));
      m_btnInsert.setMaximumSize(new Dimension(70, 24));
      m_btnInsert.setMinimumSize(new Dimension(70, 24));
      m_btnInsert.setPreferredSize(new Dimension(70, 24));
      m_btnDelete.setMaximumSize(new Dimension(70, 24));
      m_btnDelete.setMinimumSize(new Dimension(70, 24));
      m_btnDelete.setPreferredSize(new Dimension(70, 24));
      m_btnCancel.setMaximumSize(new Dimension(70, 24));
      m_btnCancel.setMinimumSize(new Dimension(70, 24));
      m_btnCancel.setPreferredSize(new Dimension(70, 24));
      m_btnCancel.setText("关闭");
      m_btnCancel.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_btnCancel_actionPerformed(e);
         }
      });
      
      
      // Four rows are visible; the scroll pane added below handles longer lists.
      m_userlabels.setVisibleRowCount(4);
      m_userlabels.addMouseListener(new MouseListener()
      {
         public void actionPerformed(ActionEvent e)
         {
         }
         public void mouseClicked(MouseEvent e)
         {
            m_userlabellist_mouseclicked(e);
         }
         public void mousePressed(MouseEvent e)
         {
         }
         public void mouseReleased(MouseEvent e)
         {
         }
         public void mouseEntered(MouseEvent e)
         {
         }
         public void mouseExited(MouseEvent e)
         {
         }
      });

      m_pnlInfo.setPreferredSize(new Dimension(460, 260));
      m_pnlInfo.setMinimumSize(new Dimension(460, 260));
      m_pnlInfo.setOpaque(true);
      panel1.setMinimumSize(new Dimension(480, 300));
      panel1.setPreferredSize(new Dimension(480, 300));
      this.setMinimumSize(new Dimension(480, 310));
      this.setPreferredSize(new Dimension(480, 310));
      add(panel1, BorderLayout.CENTER);
      // The list spans two columns in row 0 and takes all spare space, the label sits in row 1,
      // and the text field in row 2 stretches across. The buttons fill column 1, rows 0 to 3,
      // beside the info panel, which spans those four rows.
      m_pnlInfo.add(new OriScrollPane(m_userlabels), new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
      m_pnlInfo.add(m_labName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
      m_pnlInfo.add(m_txtName, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
      panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      panel1.add(m_btnInsert, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
      panel1.add(m_btnUpdate, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
      panel1.add(m_btnDelete, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
      panel1.add(m_btnCancel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
   }

   
   public String checkGuiData(int iType)
   {
      // Type 1 loads the node's "label" array into the list and shows each entry's "name". With a
      // null node the list is left as it is. Every branch returns null.
      if (iType == 1)
      {
         if (m_percnode != null)
         {
            JSONArray labels = m_percnode.optJSONArray("label");
            m_userlabels.setValue(labels, "name");
         }
         return null;
      }
      if (iType == 2)
      {
         return null;
      }
      return null;
   }

   public void setCustomData()
   {
      setDisplayMode(2);
      setTitle(m_strTitle);
      setDlgType(3);
   }

   @Override
   public Object getDataFromGui()
   {
      // Returns an empty object. Edits reach the server through the button handlers, not through
      // this method.
      JSONObject objData = new JSONObject();
      return objData;
   }

   public void setDataToGui(JSONObject _obj)
   {
      
   }

   void m_btnOK_actionPerformed(ActionEvent e)
   {
      actionPerformed_Ok(e,true);
   }

   void m_btnCancel_actionPerformed(ActionEvent e)
   {
      actionPerformed_Cancel(e);
   }

   @Override
   public boolean isOpertionOk()
   {
      return isOperationOk;
   }

   
   /**
    * For example, the text "  VIP " is trimmed to "VIP". Then {"name":"VIP","tname":<node name>}
    * is saved, the returned id is added, and "tname" is removed so the stored entry keeps only
    * name and id. Finally the entry is appended to the list and to the node's array.
    */
   void m_btnInsert_actionPerformed(ActionEvent e)
   {
      try
      {
         String name = m_txtName.getText().trim();
         if (name.length() == 0)
         {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请输入需要增加的用户标签名称！");
            return;
         }
         JSONObject obj = new JSONObject();
         obj.put("name", name);
         obj.put("tname", m_percnode.optString("name"));
         // The cast expects the service to return the label's id as a String.
         String id = (String)Service.execute("PipsAccessService.saveUserLabel", obj);
         obj.put("id", id);
         obj.remove("tname");
         m_userlabels.addItem(obj, "name");
         JSONArray labels = m_percnode.optJSONArray("label");
         // Creates the array on the node the first time it has no labels.
         if (labels == null) m_percnode.put("label", labels = new JSONArray());
         labels.getList().add(obj);
         
      }
      catch (Exception ex)
      {
         OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
      }
   }

   /**
    * Renames the selected label to the text field's contents. A blank name, no selection, or an
    * unchanged name each stop the method with a warning before any call is made.
    */
   void m_btnUpdate_actionPerformed(ActionEvent e)
   {
      try
      {
         int idx = m_userlabels.getSelectedIndex();
         if (idx < 0)
         {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择需要修改的用户标签信息！");
            return;
         }
         String name = m_txtName.getText().trim();
         if (name.length() == 0)
         {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请输入需要修改的用户标签名称！");
            return;
         }
         JSONObject obj = (JSONObject)m_userlabels.getSelectedItem();
         if (obj.optString("name").equals(name))
         {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "用户标签名称没修改！");
            return;
         }
         String oldname = obj.optString("name");
         // This changes the selected object itself, so the new name is visible wherever that
         // object is held.
         obj.put("name", name);
         obj.put("tname", m_percnode.optString("name"));
         String oldid = obj.optString("id");
         String id;
         try
         {
            id = (String)Service.execute("PipsAccessService.saveUserLabel", obj);
         }
         catch (Exception ex)
         {
            // Restores the old name and drops "tname" before rethrowing, so a failed save leaves
            // the entry as it was; the outer catch then shows the message.
            obj.put("name", oldname);
            obj.remove("tname");
            throw ex;
         }
         // If the service returns a different id, the old entry is taken out of the list and the
         // array. It is replaced by a new object holding only id and name, appended at the end
         // instead of at the old position.
         if (!oldid.equals(id))
         {
            m_userlabels.removeAt(idx);
            JSONArray labels = m_percnode.optJSONArray("label");
            labels.getList().remove(obj);
            JSONObject nobj = new JSONObject();
            nobj.put("id", id);
            nobj.put("name", name);
            
            m_userlabels.addItem(nobj, "name");
            labels.getList().add(nobj);
         }
      }
      catch (Exception ex)
      {
         OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
      }
   }

   /**
    * Deletes the selected label on the server, then removes it from the list and from the node's
    * array. If the service throws, the list and array are not changed.
    */
   void m_btnDelete_actionPerformed(ActionEvent e)
   {
      try
      {
         int idx = m_userlabels.getSelectedIndex();
         if (idx < 0)
         {
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择需要删除的用户标签信息！");
            return;
         }
         JSONObject obj = (JSONObject)m_userlabels.getSelectedItem();
         // "tname" tells the service which node the label belongs to; it is removed again right
         // after the call.
         obj.put("tname", m_percnode.optString("name"));
         Service.execute("PipsAccessService.deleteUserLabel", obj);
         obj.remove("tname");
         m_userlabels.removeAt(idx);
         JSONArray labels = m_percnode.optJSONArray("label");
         labels.getList().remove(obj);
      }
      catch (Exception ex)
      {
         OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
      }
   }

   /**
    * Copies the selected label's name into the text field, ready for editing and the update
    * button. With no selection nothing changes.
    */
   private void m_userlabellist_mouseclicked(MouseEvent e)
   {
      int idx = m_userlabels.getSelectedIndex();
      if (idx == -1) return;
      JSONObject obj = (JSONObject)m_userlabels.getSelectedItem();
      String name = obj.optString("name");
      m_txtName.setText(name);
   }
}
