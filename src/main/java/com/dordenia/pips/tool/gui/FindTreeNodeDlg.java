/*
 * Search dialog that takes a node name and passes it to the owning OriFrame's findTreeNode, then
 * reports the result in warning boxes. The constructor builds the widgets in jbInit, then
 * checkGuiData(1) prepares the name field. Every search first runs checkGuiData(3) to reject a
 * blank name. The two radio buttons choose the start mode passed to findTreeNode: 1 searches from
 * the current position and 0 from the beginning. After a successful search the dialog switches to
 * "current" so the next click continues from the found node.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.json.JSONObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

/**
 * Extends OriConfDlg and calls its setDlgType, setDisplayMode and actionPerformed_Cancel; panel11
 * holds the input panel on the left and the button column on the right.
 */
public class FindTreeNodeDlg extends OriConfDlg {

  private OriPanel panel11 = new OriPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  OriPanel m_pnlfind = new OriPanel("");
  OriTextField m_txtName = new OriTextField();
  OriButton m_okButton = new OriButton();
  OriButton m_Cancel = new OriButton();
  OriRadioButton m_rbtnCurrent = new OriRadioButton();
  OriRadioButton m_rbtnBegin = new OriRadioButton();
  OriButton m_NextButton = new OriButton();

  ButtonGroup buttonGroup1 = new ButtonGroup();
  /**
   * Owning frame that performs the search; while it is null the handlers validate input but never
   * search.
   */
  OriFrame m_frame = null;
  OriLabel m_labName = new OriLabel();

  /**
   * 说明：构造函数设置相应的系统属性，如 ： 标题栏,层次等。
   */
  public FindTreeNodeDlg(OriFrame frame) {
      try {
          m_frame = frame;
          if (m_frame != null)
              setTitle("查找--" + m_frame.getName());
          else
              setTitle("查找--");
          setDlgType(3);
          jbInit();
          // Runs after jbInit because it replaces the name field's document and ties the field to
          // m_labName, both already set up there.
          checkGuiData(1);
          setDataToGui_init();

      } catch (Exception ex) {

          // Construction errors are only printed, so the caller may still get a partly built
          // dialog.
          ex.printStackTrace();
      }
  }


  /**
   * 功能: 释放对象
   */
  public void clear() {
      // After this, both search handlers still validate input but skip the search because of their
      // null check on m_frame.
      m_frame = null;
  }



  /**
   * In panel11, m_pnlfind sits in column 0, spans rows 0 to 2 and takes all extra space, while the
   * find, next and close buttons stack in column 1, rows 0 to 2. Inside m_pnlfind the label is at
   * column 0, row 0, and the text field and both radio buttons fill column 1, rows 0 to 2.
   */
  void jbInit() throws Exception {
      panel11.setLayout(gridBagLayout4);
      m_pnlfind.setLayout(gridBagLayout3);
      m_txtName.setMinimumSize(new Dimension(120, 22));
      // The focus chain set here and below runs name field, current, begin, find, next, close and
      // back to the name field, forming a cycle.
      m_txtName.setNextFocusableComponent(m_rbtnCurrent);
      m_txtName.setPreferredSize(new Dimension(120, 22));
      m_txtName.setText("");
      setLayout(borderLayout1);
      m_pnlfind.setMinimumSize(new Dimension(400,190));
      m_pnlfind.setPreferredSize(new Dimension(400,190));
      panel11.setMinimumSize(new Dimension(500,220));
      panel11.setPreferredSize(new Dimension(500,220));
      setMinimumSize(new Dimension(400, 120));
      setVerifyInputWhenFocusTarget(true);
      m_okButton.setMaximumSize(new Dimension(70, 22));
      m_okButton.setMinimumSize(new Dimension(70, 22));
      m_okButton.setNextFocusableComponent(m_NextButton);
      m_okButton.setPreferredSize(new Dimension(70, 22));
      m_okButton.setText("查找");
      m_okButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
              m_OKButton_actionPerformed(e);
          }
      });
      m_Cancel.setMaximumSize(new Dimension(70, 22));
      m_Cancel.setMinimumSize(new Dimension(70, 22));
      m_Cancel.setNextFocusableComponent(m_txtName);
      m_Cancel.setPreferredSize(new Dimension(70, 22));
      m_Cancel.setFocusPainted(true);
      m_Cancel.setText("关闭");
      m_Cancel.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
              m_Cancel_actionPerformed(e);
          }
      });
      m_rbtnCurrent.setEnabled(true);
      m_rbtnCurrent.setMaximumSize(new Dimension(73, 16));
      m_rbtnCurrent.setMinimumSize(new Dimension(73, 20));
      m_rbtnCurrent.setNextFocusableComponent(m_rbtnBegin);
      m_rbtnCurrent.setPreferredSize(new Dimension(73, 20));
      // Searching from the current position is the default; the button group filled at the end
      // keeps only one of the two radios selected.
      m_rbtnCurrent.setSelected(true);
      m_rbtnCurrent.setText("从当前位置开始查找");
      m_rbtnCurrent.setUpdateSynchronous(true);
      m_rbtnBegin.setText("从头开始查找");
      m_rbtnBegin.setSelected(false);
      m_rbtnBegin.setPreferredSize(new Dimension(73, 20));
      m_rbtnBegin.setMinimumSize(new Dimension(73, 20));
      m_rbtnBegin.setNextFocusableComponent(m_okButton);
      m_rbtnBegin.setMaximumSize(new Dimension(73, 16));
      m_rbtnBegin.setEnabled(true);
      m_NextButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
              m_NextButton_actionPerformed(e);
          }
      });
      m_NextButton.setText("下一个");
      m_NextButton.setPreferredSize(new Dimension(70, 22));
      m_NextButton.setMinimumSize(new Dimension(70, 22));
      m_NextButton.setNextFocusableComponent(m_Cancel);
      m_NextButton.setMaximumSize(new Dimension(70, 22));
      m_labName.setText("节点名称");
      m_pnlfind.add(m_txtName,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 5, 5, 5), 0, 0));
      m_pnlfind.add(m_rbtnCurrent,
                    new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 5, 5, 5), 0, 0));
      m_pnlfind.add(m_rbtnBegin,
                    new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 5, 5, 5), 0, 0));
      m_pnlfind.add(m_labName,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(0, 5, 0, 5), 0, 0));
      setPreferredSize(new Dimension(400, 120));
      this.add(panel11, BorderLayout.CENTER);
      panel11.add(m_pnlfind,
                  new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0
                                         , GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 0, 0, 0), 0, 0));
      panel11.add(m_okButton,
                  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.NONE,
                                         new Insets(15, 10, 0, 10), 0, 0));
      panel11.add(m_NextButton,
                 new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                       , GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.NONE,
                                       new Insets(10, 10, 0, 10), 0, 0));
      panel11.add(m_Cancel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
              new Insets(10, 10, 0, 10), 0, 0));
      buttonGroup1.add(m_rbtnCurrent);
      buttonGroup1.add(m_rbtnBegin);
      // The next button is laid out but hidden, so the find button is the only search control
      // shown.
      m_NextButton.setVisible(false);
  }

  /**
   * 功能: 设置GUI 中某域的类型，长度，等参数。
   */
  public String checkGuiData(int iType) {
      if (iType == 1) {
          m_txtName.setDocument(new OriStrDocument(256));
          m_txtName.setLabel(true, m_labName);
          return null;
      } else if (iType == 2) {
          return null;
      } else if (iType == 3) {
          // Because of the trim, input of only spaces such as "   " gives length 0 and is
          // rejected; focus returns to the field so the user can retype.
          int iLength = m_txtName.getText().trim().length();
          if (iLength == 0) {
              m_txtName.grabFocus();
              return "名称不能为空，请输入名称！";
          } else
              return null;
      }
      return null;
  }

  /**
   * 功能: setCustomData 说明：自定义数据设置。
   */
  public void setCustomData() {
      setDisplayMode(2);
  }

  /**
   * 功能: 根据GUI上的数据，得到相应的JSONObject对象
   */
  public JSONObject getDataFromGui() {
      return null;
  }

  public void setDataToGui_init() {
  }

  /**
   * 功能: event Handler: ActionPerformed OK 按钮
   *
   * @param e ActionEvent
   */
  void m_OKButton_actionPerformed(ActionEvent e) {
      // On a validation failure the message is shown and the method stops before any search.
      String s = checkGuiData(3);
      if (s != null) {
          OriPrintf.OPTION_WARNING_MESSAGE(this, s);
          return;
      }
      if (m_frame != null) {
          // The trimmed name is passed with 1 to search from the current position or 0 to search
          // from the start. A result of 1 means no node matched, -1 means the last node was
          // reached, and any other value counts as found.
          int bflag = 1;
          if (m_rbtnCurrent.isSelected())
              bflag = m_frame.findTreeNode(m_txtName.getText().trim(), 1);
          else
              bflag = m_frame.findTreeNode(m_txtName.getText().trim(), 0);
          if (bflag == 1)
              OriPrintf.OPTION_WARNING_MESSAGE(this,
                                               "没有找到包含 <" + m_txtName.getText() + "> 内容的节点");
          else if (bflag == -1) {
              OriPrintf.OPTION_WARNING_MESSAGE(this, "查找到最后节点!");
          } else {
              // After a hit, switching to current-position mode makes the next click continue from
              // the found node rather than restart from the top.
              if (!m_rbtnCurrent.isSelected())
                  m_rbtnCurrent.setSelected(true);

          }
      }

  }

  /**
   * 功能: event Handler: ActionPerformed Cancel 按钮
   *
   * @param e ActionEvent
   */
  void m_Cancel_actionPerformed(ActionEvent e) {
      // Closing is delegated to the handler inherited from OriConfDlg.
      actionPerformed_Cancel(e);
  }

  /**
   * Follows the find button's flow, but always searches from the current position, passes the text
   * untrimmed and leaves the radio selection alone.
   */
  void m_NextButton_actionPerformed(ActionEvent e) {
      String s = checkGuiData(3);
      if (s != null) {
          OriPrintf.OPTION_WARNING_MESSAGE(this, s);
          return;
      }
      if (m_frame != null) {
          int bflag = m_frame.findTreeNode(m_txtName.getText(), 1);
          if (bflag == 1)
              OriPrintf.OPTION_WARNING_MESSAGE(this,
                                               "没有找到包含 <" + m_txtName.getText() + "> 内容的节点");
          else if (bflag == -1) {
              OriPrintf.OPTION_WARNING_MESSAGE(this, "查找到最后节点!");
          }
      }

  }

}
