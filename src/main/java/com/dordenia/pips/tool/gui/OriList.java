/*
 * Wraps a Swing list over an OriListModel so callers can fill, query and edit rows as JSON objects
 * or plain elements, and can mark the list as mandatory through a linked label. Nearly every
 * accessor casts getModel() to OriListModel, so the model installed by the constructor must stay
 * in place. Rows are held either as OriJSONObjectModel wrappers, whose JSON is unwrapped on read,
 * or as plain Strings. setLabel records the label text when the list is mandatory, and isSelected
 * and isEmpty then use that text to build a message and pull focus back to the list.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.model.OriJSONObjectModel;
import com.dordenia.pips.tool.gui.model.OriListModel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class OriList extends JList {

	/**
	 * Caller-defined tag that nothing in this class reads; it defaults to the class name.
	 */
	protected Object m_oComponentLabel="OriList";

	public void clear()
	{ 
		// Detaches listeners from last to first, then empties the model and child components and
		// drops the linked label, so a cleared list fires no selection events and holds no label
		// reference.
		ListSelectionListener l[] =this.getListSelectionListeners(); 
		if(l!=null)
			for(int i=l.length-1;i>=0;i--) 
			{ 
				this.removeListSelectionListener(l[i]);  
			} 
		
		this.removeAllElements(); 
		this.removeAll();
		m_lab = null;
	} 
	@Override
	public void removeListSelectionListener(ListSelectionListener arg0) { 
		// Removes the listener from the list and also from its selection model, since a listener
		// may be registered on either.
		super.removeListSelectionListener(arg0);  
		this.getSelectionModel().removeListSelectionListener(arg0);  
	} 
	
	protected void finalize() throws Throwable
	{ 
		clear(); 
		super.finalize();
	}
	
	public OriList() { 
		super(new OriListModel());       
		init() ;
    }
	protected void init()
	{ 
		setFont(new Font("微软雅黑", 0, 14));
		setMultiSelection(false); 
	}
	
	public void setComponentLabel(Object _label) { 
		m_oComponentLabel = _label;
	}
	
	public Object getComponentLabel() { 
		return m_oComponentLabel;
	}
	
	public void setMultiSelection(boolean _flag) { 
		if (_flag)
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  
	} 
	
 
	public Object getValue() {
		return getModel(); 
	} 
	
	public void setReadOnly(boolean _readOnly) {
	} 
	 
	public Object getObjectAt(int index_)
	{
		OriListModel model = (OriListModel) getModel();
		return model.getObjectAt(index_);
	}
	/**
	 * Linear scan that returns the first row whose column text equals val, or -1 when none
	 * matches; each row is read through getItem as a JSONObject.
	 */
	public int getIndex(String colname, String val) {
		for (int i = 0; i < this.getListModel().size(); i++) {
			JSONObject obj = this.getListModel().getItem(i);
			String colValue = obj.optString(colname);
			if(colValue.equals(val)){
				return i;
			}
		}
		return -1;
	}
	
	public JSONObject getJSONObjectAt(int index_)
	{
		OriListModel model = (OriListModel) getModel();
		// Returns null for an empty slot; only rows held as OriJSONObjectModel can be read here,
		// because any other element fails the cast.
		if(model.getObjectAt(index_)!=null)
			return ((OriJSONObjectModel) model.getObjectAt(index_)).getJSONObject();
		return null;
	}
	
	public OriListModel getListModel()
	{
		return (OriListModel) getModel();
	}
	public int getModelSize()
	{  
		ListModel listModel=getModel(); 
		if(listModel instanceof OriListModel)
			return  ((OriListModel)listModel).getSize();  
		else
			return  listModel.getSize();
	}
	
	public Object getSelectedObject() {
		int iSelectedRowIndex = getSelectedIndex();
		OriListModel model = (OriListModel) getModel();
		return model.getObjectAt(iSelectedRowIndex);
	}
	
	public JSONArray getSelectedObjects() {
		int[] iSelectedRowIndexes = getSelectedIndices();
		OriListModel model = (OriListModel) getModel();
		return model.getObjects(iSelectedRowIndexes);
	}
	
	
	
	public JSONObject getSelectedItem() {
		int iSelectedRowIndex = getSelectedIndex();
		OriListModel model = (OriListModel) getModel();
		return model.getItem(iSelectedRowIndex);
	}
	
	public Object getSelectedItem(String strColName) {
		if(this.getSelectedObject() instanceof OriJSONObjectModel){
			OriJSONObjectModel objModel = (OriJSONObjectModel)this.getSelectedObject();
			String sValue = objModel.getObjetNameAt(strColName);
			return sValue;
		}
		return null;
	}
	
	public JSONArray getSelectedItems() {
		int[] iSelectedRowIndexes = getSelectedIndices();
		OriListModel model = (OriListModel) getModel();
		return model.getItems(iSelectedRowIndexes);
	}
	
	public void addItem(JSONObject _obj, String _strRow) {
		OriListModel model = (OriListModel) getModel();
		model.addItem(_obj, _strRow);
	}
	
	public void insertItem(JSONObject obj_, String _strRow,int idx) {
		OriListModel model = (OriListModel) getModel();
		model.insertItem(obj_, _strRow, idx);
	}
	
	/**
	 * Replaces row idx by removing it and inserting the new item at the same index, so idx must
	 * already exist.
	 */
	public void updateItem(JSONObject obj_, String _strRow,int idx) {
		OriListModel model = (OriListModel) getModel();
		model.removeElementAt(idx);
		model.insertItem(obj_, _strRow, idx);
	}
	
	 
	
	public void addItem(Object obj_) {
		OriListModel model = (OriListModel) getModel();
		model.addElement(obj_);
	}
	
	public void insertItem(Object obj_,int idx) {
		OriListModel model = (OriListModel) getModel();
		model.insertElementAt(obj_, idx);
	}
	
	public void updateItem(Object obj_,int idx) {
		OriListModel model = (OriListModel) getModel();
		model.removeElementAt(idx);
		model.insertElementAt(obj_, idx);
	}
	
	
	
	
	public void removeAt(int value_) {
		OriListModel model = (OriListModel) getModel();
		model.removeElementAt(value_); 
	}
 
	/**
	 * Collects the JSON of wrapped rows and the String rows in list order; elements of any other
	 * type are left out.
	 */
	public JSONArray getAllValues()
	{ 
		JSONArray datas =new JSONArray();
		for(int i=0;i<getModelSize();i++)
		{
			Object o=getObjectAt(i);
			if(o instanceof OriJSONObjectModel)
			{
				JSONObject obj=((OriJSONObjectModel)o).getJSONObject();
				datas.put(obj);
			}else if(o instanceof String)
			{
				datas.put(o);
			}
		}
		return datas;
	}
	
	public void removeByColumn(String strColName,String strValue)
	{
		// Walks from the end so that removing row i only shifts rows already visited; with rows
		// [a, b, a] and value a, index 2 and then index 0 are removed, leaving b.
		for(int i=getModelSize()-1;i>=0;i--)
		{
			Object o=getObjectAt(i);
			if(o instanceof OriJSONObjectModel)
			{
				JSONObject obj=((OriJSONObjectModel)o).getJSONObject();
				String rowValue=(String)obj.opt(strColName);
				if(strValue.equals(rowValue))
				{
					removeAt(i);
				}
			}else if(o instanceof String)
			{
				if(strValue.equals((String)o))
				{
					removeAt(i);
				}
			}
		} 
	}
	
	public void removeAllElements()
	{
		// Only an OriListModel is emptied; any other model is left untouched.
		ListModel listModel=getModel();
		if(listModel instanceof OriListModel) 
		{
			OriListModel model = (OriListModel) getModel();
			model.removeAllElements();
		}
	}
	
	
	public void setValue(JSONArray _vData, String _strRow) {
		OriListModel model = (OriListModel) getModel();
		model.setValue(_vData, _strRow);
	}
	
	
	private String m_labinfo=null;
	/**
	 * A mandatory label is coloured red and its text kept in m_labinfo, which marks the list as
	 * mandatory for isSelected, isEmpty and setEnabled; passing false clears that mark.
	 */
	public void setLabel(boolean isMust,javax.swing.JLabel lab)
	{
		m_labinfo=null;
		if(lab!=null)
		{
			if(isMust)
			{
				m_labinfo=lab.getText();
				lab.setForeground(Color.RED);
			}else{
				lab.setForeground(Color.BLACK);
			}
		}
		this.m_lab=lab;
	}
	private 	JLabel m_lab=null;
	public void setLabel(boolean isMust)
	{
		// Unlike the two-argument form, false only turns the label black and leaves m_labinfo set,
		// so the list stays mandatory.
		if(m_lab!=null)
		{
			if(isMust)
			{
				m_labinfo=m_lab.getText();
				m_lab.setForeground(Color.RED);
			}else{
				m_lab.setForeground(Color.BLACK);
			} 
		}
	}
	
	public void setEnabled(boolean b)
	{
		 super.setEnabled(b);
		 // For a mandatory field, enabling colours the label red and disabling turns it black.
		 if(m_labinfo!=null)
			 setLabel(b);
	}
	public String isSelected()
	{
		// Optional lists always pass; a mandatory list with no selection (index -1) takes focus
		// and returns a message quoting the label text, otherwise the result is null.
		if(m_labinfo==null) return null;
		int idx=this.getSelectedIndex();
		if(idx<0)
		{
			grabFocus();
			return "\""+m_labinfo+" \"不能为空！请输入！";
		}
		return null;
	}
	
	public String isEmpty()
	{
		if(m_labinfo==null) return null;
		// Checks the row count instead of the selection, with the same null-or-message result as
		// isSelected.
		if(getModelSize()<= 0)
		{   
			grabFocus();
			return "\""+m_labinfo+" \"不能为空！请输入！";
		}
		return null;
	}
}
