/*
 * Writes one record as a save statement into a database table.
 */
package com.dordenia.platform.util;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

/**
 * 把记录写成可再执行的语句。
 */
public class FormatUtil {

	/**
	 * 重建记录rec的语句：save db.tb {记录的JSON}; 。save按id更新或插入，可反复执行。
	 * indent不为null时JSON按其长度缩进分行，否则写在一行。
	 */
	public static String ObjectToSQL(JSONObject rec, String db, String tb, String indent) {
		String json;
		try {
			// The indent string's length sets the spaces per level, e.g. "\t" gives 1; if indented
			// output fails, the single-line form is used.
			json = indent == null ? rec.toString() : rec.toString(indent.length());
		} catch (JSONException ex) {
			json = rec.toString();
		}
		return "save " + db + "." + tb + " " + json + ";\n";
	}
}
