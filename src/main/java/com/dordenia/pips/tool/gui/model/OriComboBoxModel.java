/*
 * Combo box model whose elements are OriItem wrappers around OriJSONObjectModel instances, each
 * built from a JSONObject and a display key. setValue and addItem fill the model. getObjectAt
 * unwraps an element's user data, and getItem goes one step further to the JSONObject, so the bulk
 * getters return null entries for positions that hold other element types.
 */
package com.dordenia.pips.tool.gui.model;

import com.dordenia.pips.tool.gui.util.OriItem;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class OriComboBoxModel extends DefaultComboBoxModel {
	/**
	 * Points at the JSONObject passed to the most recent addItem call; nothing in this class reads
	 * it afterwards.
	 */
	JSONObject m_objData = null;

	@Override
	protected void finalize() throws Throwable {
		m_objData = null;
		super.finalize();
	}

	/**
	 * -1, the index for no selection, yields null instead of an out-of-range lookup.
	 */
	public Object getObjectAt(int iIndex) {
		if (iIndex == -1) {
			return null;
		}

		Object oElement = getElementAt(iIndex);

		if (oElement instanceof OriItem) {
			Object oUserData = ((OriItem) oElement).getUserData();
			return oUserData;
		}

		return null;
	}

	public Vector getObjects(int[] iIndexes) {
		if (iIndexes == null) {
			return null;
		}

		Vector oRowsData = new Vector();

		for (int i = 0; i < iIndexes.length; i++) {
			oRowsData.addElement(getObjectAt(iIndexes[i]));
		}

		return oRowsData;
	}

	public JSONObject getItem(int iIndex) {
		if (iIndex == -1) {
			return null;
		}

		Object o = getObjectAt(iIndex);

		if (o == null) {
			return null;
		}
		if (o instanceof OriJSONObjectModel) {
			OriJSONObjectModel objModel = (OriJSONObjectModel) o;
			return objModel.getJSONObject();
		}

		return null;
	}

	public JSONArray getItems(int[] iIndexes) {
		if (iIndexes == null) {
			return null;
		}

		JSONArray oRowsData = new JSONArray();

		for (int i = 0; i < iIndexes.length; i++) {
			oRowsData.put(getItem(iIndexes[i]));
		}

		return oRowsData;
	}

	public JSONArray getAllItems() {
		JSONArray oRowsData = new JSONArray();
		for (int i = 0; i < getSize(); i++) {
			oRowsData.put(getItem(i));
		}
		return oRowsData;
	}

	public void addItem(JSONObject _obj, String _strRow) {
		m_objData = _obj;
		_obj = null;

		OriJSONObjectModel obj = new OriJSONObjectModel(m_objData, _strRow);
		OriItem item = new OriItem(obj);

		addElement(item);
	}

	/**
	 * Appends after the existing elements. Array entries that are not JSONObjects are skipped, and
	 * a null array adds nothing.
	 */
	public void setValue(JSONArray _vData, String _strRow) {
		if (_vData != null) {
			int iCount = _vData.length();

			for (int i = 0; i < iCount; i++) {
				JSONObject obj = _vData.optJSONObject(i);
				if (obj != null) {
					addItem(obj, _strRow);
				}
			}
		}
	}
}
