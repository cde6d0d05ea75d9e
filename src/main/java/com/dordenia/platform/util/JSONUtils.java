/*
 * Finds the fields of a new JSONObject that differ from an old one, comparing values by meaning
 * rather than Java class: numbers by value, byte arrays by content, dates by time, and nested
 * objects and arrays recursively. compareJSONObject and isEqual call each other for nested
 * objects, and arrays can pair their objects by a key field instead of by position. Also merges
 * objects and flattens an array of objects into one map.
 */
package com.dordenia.platform.util;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * JSON对象的比较与合并。
 */
public class JSONUtils {

	/** nw中与old不同（old中没有或值不等）的字段，值取nw的；两者相同时为空对象 */
	public static JSONObject compareJSONObject(JSONObject nw, JSONObject old) {
		return compareJSONObject(nw, old, null);
	}

	/**
	 * 同上；数组里的对象按keyField字段（如"id"、"code"）对应后比较，不看次序。
	 */
	public static JSONObject compareJSONObject(JSONObject nw, JSONObject old, String keyField) {
		JSONObject diff = new JSONObject();
		if (nw == null) {
			return diff;
		}
		for (Map.Entry<String, Object> e : nw.getMap().entrySet()) {
			Object oldval = old == null ? null : old.opt(e.getKey());
			// Keys found only in old are not reported, so removed fields never show up. Example:
			// new {a:1,b:2} against old {a:1.0,c:3} gives {b:2}.
			if (old == null || !old.has(e.getKey()) || !isEqual(e.getValue(), oldval, keyField)) {
				diff.getMap().put(e.getKey(), e.getValue());
			}
		}
		return diff;
	}

	private static boolean isEqual(Object a, Object b, String keyField) {
		if (isNull(a) || isNull(b)) {
			return isNull(a) && isNull(b);
		}
		if (a instanceof Number && b instanceof Number) {
			// Integral types compare as long, so Integer 1 equals Long 1; otherwise as double, so
			// 1 equals 1.0.
			if (isIntegral(a) && isIntegral(b)) {
				return ((Number) a).longValue() == ((Number) b).longValue();
			}
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		if (a instanceof byte[] && b instanceof byte[]) {
			return Arrays.equals((byte[]) a, (byte[]) b);
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).getTime() == ((Date) b).getTime();
		}
		if (a instanceof JSONObject && b instanceof JSONObject) {
			JSONObject oa = (JSONObject) a;
			JSONObject ob = (JSONObject) b;
			// 库给数组元素加的id不算差别（模板文件里的元素没有id）
			if (oa.length() != ob.length() - (ob.has("id") && !oa.has("id") ? 1 : 0)) {
				return false;
			}
			return compareJSONObject(oa, ob, keyField).length() == 0;
		}
		if (a instanceof JSONArray && b instanceof JSONArray) {
			return isEqual((JSONArray) a, (JSONArray) b, keyField);
		}
		// Anything else, such as strings and booleans, uses equals.
		return a.equals(b);
	}

	private static boolean isEqual(JSONArray a, JSONArray b, String keyField) {
		if (a.length() != b.length()) {
			return false;
		}
		for (int i = 0; i < a.length(); i++) {
			Object va = a.opt(i);
			Object vb = b.opt(i);
			// With a key field, an object element is paired with the element of b that
			// getJSONObjectByKey finds for that key's value, so reordered arrays compare equal;
			// other elements pair by position.
			if (keyField != null && va instanceof JSONObject && ((JSONObject) va).has(keyField)) {
				vb = b.getJSONObjectByKey(keyField, ((JSONObject) va).optString(keyField));
				if (vb == null) {
					return false;
				}
			}
			if (!isEqual(va, vb, keyField)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isNull(Object v) {
		return v == null || JSONObject.NULL.equals(v);
	}

	private static boolean isIntegral(Object n) {
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
	}

	/** 把src的各字段写入dst（同名字段取src的值），返回dst */
	public static JSONObject mergeJSONObject(JSONObject src, JSONObject dst) {
		if (src == null || dst == null) {
			return dst;
		}
		// Shallow: nested objects and arrays are shared between src and dst, not copied.
		dst.getMap().putAll(src.getMap());
		return dst;
	}

	/** 把JSON数组文本中各对象的字段并成一个Map；文本为空或不能解析时为空Map */
	public static Map<String, Object> jsonArray2Map(String text) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (text == null || text.trim().length() == 0) {
			return map;
		}
		try {
			JSONArray arr = new JSONArray(text);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null) {
					// Later objects overwrite earlier ones on duplicate keys, and non-object
					// elements are skipped.
					map.putAll(obj.getMap());
				}
			}
		} catch (Exception ex) {
			// The error is logged and the map built so far is returned, which is empty when the
			// text itself cannot be parsed.
			OriLog.getLogger(JSONUtils.class).error(OriLog.logStack(ex));
		}
		return map;
	}
}
