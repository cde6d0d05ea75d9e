/*
 * Produces a tree label from a node's JSON: a shortened "name" followed by "(childcount/iscount)".
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.util.OriNodeWrapper;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.util.List;

public class PercNodeWrapper extends OriNodeWrapper {

	public PercNodeWrapper(JSONObject obj) {
		super(obj);
	}

	@SuppressWarnings("unchecked")
	public String toString() {
		String strName = getJSONObject().optString("name");
		int childcount = getJSONObject().optInt("childcount");
		int iscount = getJSONObject().optInt("iscount");

		List<String> names = Utils.splitPath(strName, "-");
		// Parts of the name split on "-": one part is kept, of two the second is kept, and from
		// three or more the first two are dropped, e.g. a, b, c, d with childcount 2 and iscount 5
		// gives "c-d(2/5)".
		switch (names.size()) {
		case 0:
			break;
		case 1:
			strName = names.get(0);
			break;
		case 2:
			strName = names.get(1);
			break;
		default:
			strName = names.get(2);
			for (int i = 3; i < names.size(); i++) {
				strName += "-" + names.get(i);
			}
		}

		return strName + "(" + childcount + "/" + iscount + ")";
	}
}
