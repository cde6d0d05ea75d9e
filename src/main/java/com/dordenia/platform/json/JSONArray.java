/*
 * Ordered list of values backed by an ArrayList. Elements added through put are wrapped like
 * JSONObject values. The copy constructor keeps raw elements, and optJSONObject and optJSONArray
 * convert a raw Map or Collection in place on first access. Text output is delegated to JSONText.
 */
package com.dordenia.platform.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * 有序的值列表。元素可以是任意Java对象，由Collection生成或加入时原样保留。
 */
public class JSONArray {

	private final ArrayList<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	/** 解析JSON文本 */
	public JSONArray(String json) throws JSONException {
		list.addAll(JSONText.parseArray(json).list);
	}

	/** 复制collection中的元素，元素原样保留 */
	public JSONArray(Collection<?> collection) {
		if (collection != null) {
			list.addAll(collection);
		}
	}

	public int length() {
		return list.size();
	}

	public Object opt(int index) {
		// Out-of-range indexes give null instead of throwing, and the get methods build on this.
		return index < 0 || index >= list.size() ? null : list.get(index);
	}

	public Object get(int index) throws JSONException {
		// A stored NULL passes this check; only a missing index or a raw null copied from a
		// collection throws.
		Object v = opt(index);
		if (v == null) {
			throw new JSONException("JSONArray[" + index + "] 不存在");
		}
		return v;
	}

	/** 任何元素都返回它的字符串形式 */
	public String getString(int index) throws JSONException {
		return get(index).toString();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		JSONObject o = optJSONObject(index);
		if (o == null) {
			get(index);
			throw new JSONException("JSONArray[" + index + "] 不是JSONObject");
		}
		return o;
	}

	public String optString(int index) {
		Object v = opt(index);
		return v == null || v == JSONObject.NULL ? "" : v.toString();
	}

	/** 元素是JSONObject（或Map，此时换成JSONObject存回）时返回它，否则null */
	public JSONObject optJSONObject(int index) {
		Object v = opt(index);
		if (v instanceof Map) {
			v = new JSONObject((Map<?, ?>) v);
			// Stored back so that later reads and getList see the same object, and edits to it
			// stay in the array.
			list.set(index, v);
		}
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	/** 元素是JSONArray（或Collection，此时换成JSONArray存回）时返回它，否则null */
	public JSONArray optJSONArray(int index) {
		Object v = opt(index);
		if (v instanceof Collection) {
			v = new JSONArray((Collection<?>) v);
			list.set(index, v);
		}
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	/** 在末尾加入一个元素（null存为NULL；Map转成JSONObject，Collection转成JSONArray） */
	public JSONArray put(Object value) {
		// A null becomes NULL so that get does not treat the slot as missing.
		list.add(value == null ? JSONObject.NULL : JSONObject.wrap(value));
		return this;
	}

	/**
	 * 存放元素的列表本身（不是副本），修改它就是修改本数组。
	 * 返回原始类型，调用者可直接赋给或强制转换成List&lt;某类型&gt;、ArrayList&lt;某类型&gt;。
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList getList() {
		return list;
	}

	/** 第一个key的值（字符串形式）等于value的JSONObject元素，没有时为null */
	public JSONObject getJSONObjectByKey(String key, String value) {
		for (int i = 0; i < list.size(); i++) {
			JSONObject o = optJSONObject(i);
			if (o != null && matches(o, key, value)) {
				return o;
			}
		}
		return null;
	}

	/** 所有key的值（字符串形式）等于value的JSONObject元素 */
	public JSONArray getJSONArrayByKey(String key, String value) {
		JSONArray ret = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject o = optJSONObject(i);
			if (o != null && matches(o, key, value)) {
				ret.list.add(o);
			}
		}
		return ret;
	}

	/**
	 * A null value matches a missing key or NULL. Otherwise values compare as strings, so a number
	 * 5 matches "5".
	 */
	private static boolean matches(JSONObject o, String key, String value) {
		if (value == null) {
			return o.isNull(key);
		}
		return !o.isNull(key) && o.opt(key).toString().equals(value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		JSONText.write(sb, this, 0, 0);
		return sb.toString();
	}

	/** 每层缩进indentFactor个空格的多行文本 */
	public String toString(int indentFactor) throws JSONException {
		StringBuilder sb = new StringBuilder();
		// Negative factors are treated as 0, the same setting toString() uses.
		JSONText.write(sb, this, Math.max(indentFactor, 0), 0);
		return sb.toString();
	}
}
