/*
 * Extends a JComboBox whose rows are JSONObject records held in an OriComboBoxModel and shown by a
 * chosen display column. Rows are found by scanning every model row with
 * OriJSONObjectModel.getObjetNameAt and comparing the column value with a given value.
 * getSelectedIndex, setSelectedIndex and both getSelectedItem and setSelectedItem are overridden,
 * so selection is resolved through the model's selected element. An attached JLabel marks the box
 * as required: its text is kept in m_labinfo, setEnabled recolours it, and isEmpty uses it to
 * build a warning.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.model.OriComboBoxModel;
import com.dordenia.pips.tool.gui.model.OriJSONObjectModel;
import com.dordenia.pips.tool.gui.util.OriItem;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.PopupMenuListener;

//**********************************************************************
/**
 * 下拉菜单内容
 * 应该是JSONObject数组,或是JSONObject
 */
public class OriComboBox extends JComboBox
{
    // 数据对象
    JSONObject m_objData = null;
    // 帮助信息对象
    protected String m_strHelpInfo = null;

    // 消除所有控件
    public void clear()
    {
        m_objData = null;

        // Removal walks each listener array from its end, and each array is fetched once before
        // removal starts.
        ActionListener alist[] = getActionListeners();
        if (alist != null)
        {
            for(int i=alist.length-1;i>=0;i--)
            {
                removeActionListener(alist[i]);
            }
        }

        ItemListener ilist[] = getItemListeners();
        if (ilist != null)
        {
            for(int i=ilist.length-1;i>=0;i--)
            {
                removeItemListener(ilist[i]);
            }
        }

        PopupMenuListener plist[] = getPopupMenuListeners();
        if (plist != null)
        {
            for(int i=plist.length-1;i>=0;i--)
            {
                removePopupMenuListener(plist[i]);
            }
        }

        // removeAllItems empties the model's rows; removeAll then detaches the combo box's own
        // child components, which is separate from its list items.
        removeAllItems();
        removeAll();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Releases listeners and rows when the collector finalizes the box.
        clear();
        super.finalize();
    }

    //----------------------------------------------------
    public OriComboBox()
    {
        // Every instance starts on an OriComboBoxModel, and the casts in the lookup and selection
        // methods depend on the model staying that type.
        super(new OriComboBoxModel());
        setFont(new Font("微软雅黑", 0, 14));
    }// End: OriComboBox()

    //----------------------------------------------------
    /**
     * 取内容
     *
     * @return Object 数据
     */
    public Object getValue()
    {
        // Returns the model object itself, not the selected value.
        return getModel();
    }// End: getValue()

    //----------------------------------------------------
    /**
     * 设置是否只读
     *
     * @param inReadOnly boolean 是否只读
     */
    public void setReadOnly(boolean inReadOnly)
    {
    }// End: setReadOnly()

    /**
     * 设置数据对应控件的帮助信息
     *
     * @param _info String
     */
    public void setHelpInfo(String _info)
    {
        m_strHelpInfo = _info;
    }// End: setHelpInfo()

    //----------------------------------------------------
    /**
     * 获得界面数据,对应JSONObject格式
     *
     * @return 界面数据
     */
    public Object getSelectedObject()
    {
        // The index comes from the overridden getSelectedIndex, which matches the model's selected
        // item by equals; the model then returns the object stored at that row.
        int iSelectedRowIndex = getSelectedIndex();
        OriComboBoxModel model = (OriComboBoxModel)getModel();
        return model.getObjectAt(iSelectedRowIndex);
    }// end: getSelectedObject()

    //----------------------------------------------------
    /**
     * 获得界面数据,对应JSONObject格式
     *
     * @return 界面数据 JSONObject
     */
    public JSONObject getSelectedJSONObject()
    {
        int iSelectedRowIndex = getSelectedIndex();
        OriComboBoxModel model = (OriComboBoxModel)getModel();
        return model.getItem(iSelectedRowIndex);
    }// end: getSelectedJSONObject()

    //----------------------------------------------------
    /**
     * 获得有某列为某值的数据,对应JSONObject格式
     *
     * @param strColName String 列名
     * @param strValue Object 要取的列对应的值
     *
     * @return 界面数据 JSONObject
     */
    public JSONObject getDataAt(String strColName,Object strValue)
    {
        // Goes through getObjIndex, so when several rows share the value the last one wins; a miss
        // returns null without touching the model.
        int idx = getObjIndex(strColName,strValue);
        if (idx == -1) return null;

        OriComboBoxModel model = (OriComboBoxModel)getModel();

        return model.getItem(idx);
    }// end: getDataAt()

    //----------------------------------------------------
    /**
     * 获得有某列为某值的条目
     *
     * @param strColName String 列名
     * @param strValue Object 要取的列对应的值
     *
     * @return 对应的条目,不存在时为null
     */
    public Object getJSONObjectAt(String strColName,Object strValue)
    {
        int iCount = this.getItemCount();
        // An empty box returns null before the model is cast.
        if (iCount == 0) return null;

        OriComboBoxModel model = (OriComboBoxModel)getModel();
        for(int i=0;i<iCount;i++)
        {
            // Each row object must be an OriJSONObjectModel; the column value is compared with
            // equals, so a strValue that is not an equal String never matches.
            OriJSONObjectModel objModel
                = (OriJSONObjectModel)model.getObjectAt(i);

            String strName1 = objModel.getObjetNameAt(strColName);

            if (strName1.equals(strValue))
            {
                // Unlike getObjIndex, this returns the first matching row, and it returns the
                // model element, the entry that setSelectedItem expects, not the data object.
                Object objElement = model.getElementAt(i);
                return objElement;
            }
        }

        return null;
    }// end: getJSONObjectAt()

    //----------------------------------------------------
    /**
     * 获得有某列为某值的数据的索引
     *
     * @param strColName String 列名
     * @param strValue Object 要取的列对应的值
     *
     * @return int 最后一个匹配项的索引,不存在时为-1
     */
    public int getObjIndex(String strColName,Object strValue)
    {
        int iCount = this.getItemCount();
        int iIndex = -1;

        OriComboBoxModel model = (OriComboBoxModel)getModel();
        // The scan never stops early, so iIndex ends on the last match; for example, column values
        // A, B, A searched for A give 2.
        for(int i=0;i<iCount;i++)
        {
            OriJSONObjectModel objModel
                = (OriJSONObjectModel)model.getObjectAt(i);

            String strName1 = objModel.getObjetNameAt(strColName);

            if (strName1.equals(strValue))
            {
                iIndex = i;
            }
        }

        return iIndex;
    }// end: getObjIndex()

    //----------------------------------------------------
    /**
     * 获得界面数据
     *
     * @return Object 获得界面数据
     */
    public Object getSelectedItem()
    {
        Object obj = getSelectedObject();

        // A data-backed row is reported by its string form, so callers get display text rather
        // than the row object; any other row falls back to the model's selected item.
        if (obj instanceof OriJSONObjectModel)
        {
            OriJSONObjectModel objModel = (OriJSONObjectModel)obj;
            String sValue = objModel.toString();
            return sValue;
        }

        return getModel().getSelectedItem();
    }// end: getSelectedItem()

    //----------------------------------------------------
    /**
     * 获得界面数据
     *
     * @param strColName String 列名
     *
     * @return Object 获得界面数据
     */
    public Object getSelectedItem(String strColName)
    {
        Object obj = getSelectedObject();

        // Gives the named column of the selected row, or null when the selection is not a
        // data-backed row.
        if (obj instanceof OriJSONObjectModel)
        {
            OriJSONObjectModel objModel = (OriJSONObjectModel)obj;
            String sValue = objModel.getObjetNameAt(strColName);
            return sValue;
        }

        return null;
    }// end: getSelectedItem()

    //----------------------------------------------------
    /**
     * 增加新项
     *
     * @param _obj JSONObject 数据对象
     * @param _strRow String 显示的列名(支持复合列名)
     */
    public void addItem(JSONObject _obj,String _strRow)
    {
        // A null object is ignored; otherwise it is kept as m_objData, the last object added, and
        // the model builds a row shown by column _strRow.
        if (_obj == null)
        {
            return;
        }

        m_objData = _obj;
        OriComboBoxModel model = (OriComboBoxModel)getModel();
        model.addItem(m_objData,_strRow);
    }// end: addItem()

    //----------------------------------------------------
    /**
     * 删除项
     *
     * @param iIndex_ int 项索引
     */
    public void removeAt(int iIndex_)
    {
        OriComboBoxModel model = (OriComboBoxModel)getModel();
        model.removeElementAt(iIndex_);
    }

    //----------------------------------------------------
    /**
     * 初始化显示内容，该方法完全清除旧的显示数据
     *
     * @param _vData JSONArray 数据数组
     * @param _strRow String 显示的列名(支持复合列名)
     */
    public void setValue(JSONArray _vData,String _strRow)
    {
        OriComboBoxModel model = (OriComboBoxModel)getModel();
        // The model replaces all rows, then index 0 selects the first one; when the array is
        // empty, setSelectedIndex sees 0 >= size 0 and changes nothing.
        model.setValue(_vData,_strRow);

        if (_vData != null)
        {
            setSelectedIndex(0);
        }
    }// end: setValue()

    //----------------------------------------------------
    /**
     * 设置选择条目
     *
     * @param anObject Object 条目
     */
    public void setSelectedItem(Object anObject)
    {
        if (anObject instanceof OriItem)
        {
            getModel().setSelectedItem(anObject);
            return;
        }
        else if ((anObject instanceof String)
            && getModel() instanceof OriComboBoxModel)
        {
            // When the first element is not an OriItem, the rows are not data-backed, so the
            // string itself is selected.
            if (!(getModel().getElementAt(0) instanceof OriItem))
            {
                getModel().setSelectedItem(anObject);
                return;
            }

            // The match column is taken from the first row's user data (getNameIndex) and applied
            // to all rows; for example, with rows holding A and B, "B" selects the B row, while
            // "Z" matches nothing and falls back to row 0.
            OriItem item = (OriItem)getModel().getElementAt(0);
            OriJSONObjectModel objModel = (OriJSONObjectModel)item.
                getUserData();

            String strColName = objModel.getNameIndex();

            Object oData = getJSONObjectAt(strColName,anObject);
            if (oData != null)
            {

            }
            else
            {
                oData = getModel().getElementAt(0);
            }

            getModel().setSelectedItem(oData);
        }
        else
        {
            // Null and all other types go straight to the model; setSelectedIndex(-1) relies on
            // this to clear the selection.
            getModel().setSelectedItem(anObject);
        }
    }// end:setSelectedItem()

    //----------------------------------------------------
    /**
     * 设置选择条目
     *
     * @param strColName String 参数名
     * @param anObject Object 条目值
     *
     * @return boolean 是否存在该条目
     */
    public boolean setSelectedItem(String strColName,Object anObject)
    {
        // ret stays true on every path except a String that matches no row in strColName; in that
        // case row 0 is selected and false is returned.
        boolean ret = true;

        if (anObject instanceof OriItem)
        {
            getModel().setSelectedItem(anObject);
            return ret;
        }
        else if ((anObject instanceof String)
            && getModel() instanceof OriComboBoxModel)
        {
            if (!(getModel().getElementAt(0) instanceof OriItem))
            {
                getModel().setSelectedItem(anObject);
                return ret;
            }

            Object oData = getJSONObjectAt(strColName,anObject);
            if (oData != null)
            {

            }
            else
            {
                ret = false;
                oData = getModel().getElementAt(0);
            }

            getModel().setSelectedItem(oData);
        }
        else
        {
            getModel().setSelectedItem(anObject);
        }

        return ret;
    }// end:setSelectedItem()

    //----------------------------------------------------
    /**
     * 设置选择条目
     *
     * @param anIndex int 索引
     */
    public void setSelectedIndex(int anIndex)
    {
        // Index -1 clears the selection, any other index outside 0..size-1 is silently ignored,
        // and a valid index selects that element through the overridden setSelectedItem.
        int size = dataModel.getSize();

        if (anIndex == -1) // 设置为未选
        {
            setSelectedItem(null);
        }
        else if (anIndex < -1 || anIndex >= size)
        {
            return;
        }
        else
        {
            setSelectedItem(dataModel.getElementAt(anIndex));
        }
    }

    //----------------------------------------------------
    /**
     * 获得选择条目的索引
     *
     */
    public int getSelectedIndex()
    {
        // Linear equals search for the model's selected item, returning the first equal element or
        // -1; getSelectedObject and getSelectedJSONObject both depend on it.
        Object sObject = dataModel.getSelectedItem();

        int c = dataModel.getSize();
        Object obj;
        for (int i = 0; i < c; i++)
        {
            obj = dataModel.getElementAt(i);
            if (obj.equals(sObject)) return i;
        }

        return -1;
    }

    // 卷轴项鼠标左键单击应触发的控件IDs
    private String m_strLeftClickControlID = null;

    //----------------------------------------------------
    /**
     * 设置卷轴项鼠标左键单击应触发的控件IDs
     */
    public void setLeftClickControlID(String _id)
    {
        // Only stored here and returned by getLeftClickControlID; nothing in this class reads it.
        m_strLeftClickControlID = _id;
    }// end: setLeftClickControlID()

    //----------------------------------------------------
    /**
     * 取卷轴项鼠标左键单击应触发的控件IDs
     */
    public String getLeftClickControlID()
    {
        return m_strLeftClickControlID;
    }// end: getLeftClickControlID()

    /**
     * Holds the label text only while the box is required; null means not required, which isEmpty
     * and setEnabled test.
     */
    private String m_labinfo = null;

    /**
     * Resets the required state. For a required box it then records the label text and colours the
     * label red, otherwise black. The label is kept in m_lab even when it is null.
     */
    public void setLabel(boolean isMust, JLabel lab)
    {
        m_labinfo = null;

        if (lab != null)
        {
            if (isMust)
            {
                m_labinfo = lab.getText();
                lab.setForeground(Color.RED);
            }
            else
            {
                lab.setForeground(Color.BLACK);
            }
        }
        m_lab = lab;
    }

    private JLabel m_lab = null;
    public void setLabel(boolean isMust)
    {
        // Recolours the label kept by the two-argument setLabel; true also refreshes m_labinfo
        // from the label's current text, while false leaves m_labinfo as it was.
        if(m_lab!=null)
        {
            if (isMust)
            {
                m_labinfo = m_lab.getText();
                m_lab.setForeground(Color.RED);
            }
            else
            {
                m_lab.setForeground(Color.BLACK);
            }
        }
    }
    /**
     * For a required box, enabling colours the attached label red and disabling turns it black.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Because setLabel(false) keeps m_labinfo, a required box that is disabled and then
        // re-enabled turns red again.
        if (m_labinfo != null)
            setLabel(enabled);
    }
    /**
     * Returns null when the box is not required or holds a value; otherwise it focuses the box and
     * returns a warning built from the label text.
     */
    public String isEmpty()
    {
        if (m_labinfo == null)
        {
            return null;
        }

        // An editable box is checked by whether the overridden getSelectedItem is null; a
        // non-editable one needs a selected row, that is, an index of 0 or more.
        if(isEditable)
        {
            Object o=this.getSelectedItem();
            if(o==null)
            {
                this.grabFocus();
                return "\"" + m_labinfo + " \"不能为空！请输入！";
            }
        }
        else
        {
            int idx=this.getSelectedIndex();
            if(idx<0)
            {
                this.grabFocus();
                return "\"" + m_labinfo + " \"不能为空！请输入！";
            }
        }

        return null;
    }// end: isEmpty()
    public JSONArray getAllItems()
    {
        OriComboBoxModel model = (OriComboBoxModel)getModel();
        return model.getAllItems();
    }

}// end: class OriComboBox
