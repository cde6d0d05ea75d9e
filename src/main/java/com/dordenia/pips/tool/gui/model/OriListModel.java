/*
 * List model holding OriItem elements that wrap OriJSONObjectModel instances, filled by addItem,
 * insertItem or setValue. Lookups unwrap in two steps: getObjectAt returns an item's user data, or
 * a plain String element as is. getItem then casts that to OriJSONObjectModel to reach the
 * JSONObject.
 */
package com.dordenia.pips.tool.gui.model;

import com.dordenia.pips.tool.gui.util.OriItem;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import javax.swing.DefaultListModel;

public class OriListModel extends DefaultListModel {
	public Object getObjectAt(int iIndex) {
		if (iIndex == -1) {
			return null;
		}

		Object oElement = getElementAt(iIndex);

		if (oElement instanceof OriItem) {
			Object oUserData = ((OriItem) oElement).getUserData();
			return oUserData;
		}
		if ((oElement instanceof String)) {
			return oElement;
		}

		return null;
	}

	/**
	 * Holds whatever getObjectAt returns for each index, models or Strings, whereas getItems
	 * collects the JSONObjects.
	 */
	public JSONArray getObjects(int[] iIndexes) {
		if (iIndexes == null) {
			return null;
		}

		JSONArray oRowsData = new JSONArray();

		for (int i = 0; i < iIndexes.length; i++) {
			oRowsData.put(getObjectAt(iIndexes[i]));
		}

		return oRowsData;
	}

	public JSONObject getItem(int iIndex) {
		if (iIndex == -1) {
			return null;
		}

		OriJSONObjectModel objModel = (OriJSONObjectModel) getObjectAt(iIndex);

		return objModel.getJSONObject();
	}

	/**
	 * Compares colval case-insensitively against the value under colname for each element in order
	 * and returns the first match. The scan stops with -1 at the first element that yields no user
	 * data.
	 */
	public int getIndexByColumn(String colname, String colval) {
		for (int i = 0; i < getSize(); i++) {
			OriJSONObjectModel objModel = (OriJSONObjectModel) getObjectAt(i);
			if (objModel == null) {
				return -1;
			}
			String val = objModel.getObjetNameAt(colname);

			if (colval.equalsIgnoreCase(val)) {
				return i;
			}

		}

		return -1;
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

	public void addItem(JSONObject _obj, String _strRow) {
		OriJSONObjectModel obj = new OriJSONObjectModel(_obj, _strRow);
		OriItem item = new OriItem(obj);
		addElement(item);
	}

	/**
	 * idx must lie between 0 and the current size; the element at idx and those after it shift up
	 * by one.
	 */
	public void insertItem(JSONObject _obj, String _strRow, int idx) {
		OriJSONObjectModel obj = new OriJSONObjectModel(_obj, _strRow);
		OriItem item = new OriItem(obj);
		insertElementAt(item, idx);
	}

	public void setValue(JSONArray _vData, String _strRow) {
		if (_vData != null) {
			int iCount = _vData.length();
			for (int i = 0; i < iCount; i++) {
				JSONObject obj = _vData.optJSONObject(i);
				if (obj != null)
					addItem(obj, _strRow);
			}
		}
	}
}
