/*
 * Pairs a JSONObject with the key whose value names it, so that toString shows that value.
 */
package com.dordenia.pips.tool.gui.model;

import com.dordenia.platform.json.JSONObject;

public class OriJSONObjectModel {
	protected JSONObject m_oJSONObject = null;
	protected String m_strName = null;

	public OriJSONObjectModel(JSONObject _object) {
		m_oJSONObject = _object;
	}

	public OriJSONObjectModel(JSONObject _object, String _nameIndex) {
		m_oJSONObject = _object;
		m_strName = _nameIndex;
	}

	public JSONObject getJSONObject() {
		return m_oJSONObject;
	}

	public void setJSONObject(JSONObject obj) {
		m_oJSONObject = obj;
		obj = null;
	}

	public void setNameIndex(String _index) {
		m_strName = _index;
	}

	public String getNameIndex() {
		return m_strName;
	}

	/**
	 * The value under the name key must be a String for the cast; a missing value or a null key
	 * gives "Untitled".
	 */
	public String toString() {
		if (m_strName != null) {
			String strName = (String) m_oJSONObject.opt(m_strName);

			if (strName != null) {
				return strName;
			}
		}
		return "Untitled";
	}

	/**
	 * Unlike toString, any value type is accepted and converted with its own toString; for
	 * example, a numeric id 7 gives "7".
	 */
	public String getObjetNameAt(String _strColName) {
		if (_strColName != null) {
			Object strName = m_oJSONObject.opt(_strColName);
			if (strName != null) {
				return strName.toString();
			}
		}
		return "Untitled";
	}
}
