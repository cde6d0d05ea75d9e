/*
 * Shows a list whose items are JSONObjects and keeps each item's checked state inside the item
 * itself, as the string "1" or "0" under a configurable field name. The setCheck overloads, the
 * getCheck and index queries, and mouse clicks all read and write that one field, so the model
 * data is the only record of what is checked. A real change of state fires a property change named
 * "checked" plus the item index and repaints the list. A label passed to setLabel can also be
 * shown red as a required marker, and setEnabled keeps its colour in step.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.util.OriCheckedListCellRender;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

public class OriCheckedList extends OriList implements MouseListener {

    /** 数据项中记录选中状态的字段名 */
    private String m_strCheckName = "";

    /** 功能描述：使用默认选中字段名创建列表 */
    public OriCheckedList() {
        this("CheckListSelected");
    }

    /** 功能描述：返回记录选中状态的字段名 */
    public String getCheckName() {
        return m_strCheckName;
    }


    /** 功能描述：使用指定的选中字段名创建列表 */
    public OriCheckedList(String strName) {
        // A null or empty name falls back to the same default the no-argument constructor uses.
        if (strName != null && strName.length() > 0) {
            m_strCheckName = strName;
        } else {
            m_strCheckName = "CheckListSelected";
        }
        // The renderer gets the same font as the list. Setting a fixed cell height of 24 pixels
        // lets JList size rows without asking the renderer for each one.
        OriCheckedListCellRender cell = new OriCheckedListCellRender();
        cell.setFont(new java.awt.Font("微软雅黑", 0, 14));
        setCellRenderer(cell);
        setFont(new java.awt.Font("微软雅黑", 0, 14));

        addMouseListener(this);// 判断是否选中,重绘UI
        setFixedCellHeight(24);
    }

    /** 功能描述：设置指定索引项的选中状态 */
    public void setCheck(int index, boolean ischeck) {
        // An index outside 0..size-1 is ignored without any message. Other exceptions, such as an
        // item that is not a JSONObject, are logged here and not thrown.
        try {
            if (index >= 0 && index < this.getModelSize()) {
                JSONObject data = (JSONObject) this.getListModel().getItem(index);
                if (ischeck) {
                    // An item counts as checked only when the field equals "1", ignoring case; a
                    // missing field or any other value counts as unchecked. The event fires only
                    // on a real change. For example, an item already holding "1" that is checked
                    // again is rewritten with "1" and no event is fired.
                    if (!"1".equalsIgnoreCase((String) data.opt(m_strCheckName))) {
                        data.put(m_strCheckName, "1");
                        firePropertyChange("checked" + index, false, true);
                        repaint();
                    } else {
                        data.put(m_strCheckName, "1");
                    }
                } else {
                    // Unchecking always stores "0", but it fires the true-to-false event and
                    // repaints only when the item was "1" before.
                    if (!"1".equalsIgnoreCase((String) data.opt(m_strCheckName))) {
                        data.put(m_strCheckName, "0");
                    } else {
                        data.put(m_strCheckName, "0");
                        firePropertyChange("checked" + index, true, false);
                        repaint();
                    }
                }
            }
        } catch (Exception e) {
            com.dordenia.platform.util.log.OriLog.getLogger(getClass()).error(com.dordenia.platform.util.log.OriLog.logStack(e));
        }
    }

    /** 功能描述：设置指定字段等于给定值的项的选中状态 */
    public void setCheck(String name, String val, boolean ischeck) {
        try {
            // Every item whose field name equals val is updated, not just the first one. Each of
            // them gets its own "checked" plus index event when its state changes.
            for (int i = 0; i < this.getModelSize(); i++) {
                JSONObject data = (JSONObject) this.getListModel().getItem(i);
                String val1 = data.getString(name);
                if (val1.equals(val)) {
                    if (ischeck) {
                        if (!"1".equalsIgnoreCase((String) data.opt(m_strCheckName))) {
                            data.put(m_strCheckName, "1");
                            firePropertyChange("checked" + i, false, true);
                            repaint();
                        } else {
                            data.put(m_strCheckName, "1");
                        }
                    } else {
                        if (!"1".equalsIgnoreCase((String) data.opt(m_strCheckName))) {
                            data.put(m_strCheckName, "0");
                        } else {
                            data.put(m_strCheckName, "0");
                            firePropertyChange("checked" + i, true, false);
                            repaint();
                        }
                    }
                }
            }
        } catch (Exception e) {
            com.dordenia.platform.util.log.OriLog.getLogger(getClass()).error(com.dordenia.platform.util.log.OriLog.logStack(e));
        }
    }

    /** 功能描述：返回指定索引项是否被选中 */
    public boolean getCheck(int index) {
        // An index outside the model gives false instead of an exception.
        if (index >= 0 && index < this.getModelSize()) {
            JSONObject data = (JSONObject) this.getListModel().getItem(index);
            if ("1".equalsIgnoreCase((String) data.opt(m_strCheckName))) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /** 功能描述：返回第一个被选中的项索引 */
    public int getCheckedIndex() {
        // Items are scanned from index 0, so the lowest checked index wins. The method returns -1
        // when nothing is checked or the list is empty.
        for (int i = 0; i < this.getModelSize(); i++) {
            JSONObject data = (JSONObject) this.getListModel().getItem(i);
            if ("1".equalsIgnoreCase((String) data.opt(m_strCheckName))) {
                return i;
            }
        }
        return -1;
    }

    /** 功能描述：返回所有被选中的项索引 */
    public int[] getCheckedIndices() {
        // The array is sized for the worst case and then trimmed. For example, with five items
        // where items 1 and 3 hold "1", the scan fills [1,3,0,0,0] and the method returns [1,3].
        int[] Indices = new int[this.getModelSize()];
        int selindex = 0;
        for (int i = 0; i < this.getModelSize(); i++) {
            JSONObject data = (JSONObject) this.getListModel().getItem(i);
            if ("1".equalsIgnoreCase((String) data.opt(m_strCheckName))) {
                Indices[selindex] = i;
                selindex++;
            }
        }
        if (selindex > 0) {
            int[] sels = new int[selindex];
            System.arraycopy(Indices, 0, sels, 0, selindex);
            return sels;
        } else {
            return new int[0];
        }
    }

    /** 功能描述：选中指定索引的各项 */
    public void setCheckedIndices(int Indices[]) {
        // Only adds checks: items not named keep their state, and invalid indices are skipped
        // inside setCheck.
        for (int i = 0; i < Indices.length; i++) {
            setCheck(Indices[i], true);
        }

    }

    /** 功能描述：选中项事件实现 */
    @Override
    public void mouseClicked(MouseEvent e) {
        // The click position only decides whether to toggle. The item toggled is the list's
        // current selection, not a row looked up from the point.
        int x = e.getX();
        int y = e.getY();
        int index = getSelectedIndex();
        try {
            // Only clicks less than 20 pixels from the left edge toggle; index -1 means nothing is
            // selected. Unlike setCheck, a click always flips the state and always fires an event.
            if (x < 20 && index >= 0) {
                JSONObject data = (JSONObject) this.getListModel().getItem(index);
                if ("1".equalsIgnoreCase((String) data.opt(m_strCheckName))) {
                    data.put(m_strCheckName, "0");
                    firePropertyChange("checked" + index, true, false);
                } else {
                    data.put(m_strCheckName, "1");
                    firePropertyChange("checked" + index, false, true);
                }

                repaint();

            }
        } catch (Exception ex) {
            com.dordenia.platform.util.log.OriLog.getLogger(getClass()).error(com.dordenia.platform.util.log.OriLog.logStack(ex));
        }
    }

    /** 功能描述：鼠标按下 */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    /** 功能描述：鼠标释放 */
    @Override
    public void mouseReleased(MouseEvent _event) {
    }

    /** 功能描述：鼠标进入 */
    @Override
    public void mouseEntered(MouseEvent e) {

    }

    /** 功能描述：鼠标离开 */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * A non-null value marks the list as required. setEnabled uses it to decide whether to
     * recolour the label.
     */
    private String m_labinfo = null;

    /** 功能描述：设置必填项 */
    @Override
	public void setLabel(boolean isMust, JLabel lab) {
        // Cleared on every call, so passing isMust false or a null label also drops the required
        // flag.
        m_labinfo = null;
        if (lab != null) {
            if (isMust) {
                m_labinfo = lab.getText();
                lab.setForeground(Color.RED);
            } else {
                lab.setForeground(Color.BLACK);
            }
        }
        // Stored even when null; the single-argument setLabel then has no label to recolour.
        m_lab = lab;
    }

    private javax.swing.JLabel m_lab = null;

    /** 功能描述：释放标签引用 */
    @Override
	protected void finalize() throws Throwable {
        m_lab = null;
        super.finalize();
    }

    /** 功能描述：设置必填项 */
    @Override
	public void setLabel(boolean isMust) {

        // Recolours the stored label. A true value records its text and so marks the list
        // required, but false does not clear the mark. That lets setEnabled switch between red and
        // black repeatedly.
        if (m_lab != null) {
            if (isMust) {
                m_labinfo = m_lab.getText();
                m_lab.setForeground(Color.RED);
            } else {
                m_lab.setForeground(Color.BLACK);
            }
        }
    }

    /**
     * 功能描述：设置可用属性
     *
     * @param enabled true or false
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // For a required list the colour follows the enabled state: enabled shows red, disabled shows black.
        if (m_labinfo != null)
            setLabel(enabled);
    }

}
