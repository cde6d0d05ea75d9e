/*
 * Insertion-ordered key-value map with typed readers and writers. put stores values through wrap,
 * which turns a Map or Collection into a JSONObject or JSONArray one level deep, and put removes
 * the key for null. The get readers throw JSONException when a key is missing or its value cannot
 * be converted; the opt readers return a default. Numbers and booleans are also read from strings,
 * and text and XML forms are delegated to JSONText and JSONXml.
 */
package com.dordenia.platform.json;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * 键值对集合，键按放入的顺序保存。
 * <p>
 * 值可以是任意Java对象：字符串、数字、Boolean、JSONObject、JSONArray、{@link #NULL}，
 * 以及byte[]、Date和其它对象（原样保存，输出文本时写成字符串）。
 * put一个Map时转成JSONObject，put一个Collection时转成JSONArray（其中的元素原样保留）。
 * get*方法在键不存在或类型不符时抛出受检的{@link JSONException}，opt*方法返回默认值。
 */
public class JSONObject {

	/** 表示"值为空"的对象，与null相等，输出为null */
	public static final Object NULL = new Object() {
		@Override
		public boolean equals(Object o) {
			// Equal to null, so code comparing with equals treats NULL and a missing value alike.
			return o == null || o == this;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			return "null";
		}
	};

	/**
	 * LinkedHashMap keeps keys in put order and is still the HashMap type that getMap returns.
	 */
	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/** 解析JSON文本 */
	public JSONObject(String json) throws JSONException {
		map.putAll(JSONText.parseObject(json).map);
	}

	/** 复制map中的键值，值原样保留 */
	public JSONObject(Map<?, ?> m) {
		if (m != null) {
			for (Map.Entry<?, ?> e : m.entrySet()) {
				// Null values are skipped, matching put. Nested maps or collections are kept raw
				// until an opt reader converts them.
				if (e.getValue() != null) {
					map.put(String.valueOf(e.getKey()), e.getValue());
				}
			}
		}
	}

	/** 读取{@link #toElement(String)}生成的元素：元素的子元素成为本对象的键 */
	public JSONObject(Element element) throws JSONException {
		if (element == null) {
			throw new JSONException("元素为空");
		}
		JSONXml.readMembers(this, element);
	}

	/** 把元素的内容（子元素和属性）读入本对象，与{@link #toElement(String)}相反 */
	public void fromElement(Element element) throws JSONException {
		if (element == null) {
			throw new JSONException("元素为空");
		}
		JSONXml.readMembers(this, element);
	}

	/** 生成名为elementName的元素，每个键一个子元素，值的类型写在type属性里 */
	public Element toElement(String elementName) {
		return JSONXml.toElement(this, elementName);
	}

	// ------------------------------------------------------------ 读取

	public Object opt(String key) {
		// A null key reads as missing rather than throwing.
		return key == null ? null : map.get(key);
	}

	public Object get(String key) throws JSONException {
		Object v = opt(key);
		if (v == null) {
			// valueOf keeps a null key from failing while the message is built.
			throw new JSONException("JSONObject[" + JSONText.quote(String.valueOf(key)) + "] 不存在");
		}
		return v;
	}

	/** 任何值都返回它的字符串形式（数字也可以） */
	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	public int getInt(String key) throws JSONException {
		// Strings are accepted too: "3.7" parses to a Double, and intValue truncates it to 3.
		return number(key, get(key)).intValue();
	}

	public long getLong(String key) throws JSONException {
		return number(key, get(key)).longValue();
	}

	public double getDouble(String key) throws JSONException {
		return number(key, get(key)).doubleValue();
	}

	public boolean getBoolean(String key) throws JSONException {
		Boolean b = bool(get(key));
		if (b == null) {
			throw new JSONException("JSONObject[" + JSONText.quote(key) + "] 不是布尔值");
		}
		return b.booleanValue();
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		JSONObject o = optJSONObject(key);
		if (o == null) {
			get(key);
			throw new JSONException("JSONObject[" + JSONText.quote(key) + "] 不是JSONObject");
		}
		return o;
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		JSONArray a = optJSONArray(key);
		if (a == null) {
			get(key);
			throw new JSONException("JSONObject[" + JSONText.quote(key) + "] 不是JSONArray");
		}
		return a;
	}

	public String optString(String key) {
		return optString(key, "");
	}

	public String optString(String key, String defaultValue) {
		Object v = opt(key);
		// NULL reads as the default, like a missing key.
		return v == null || v == NULL ? defaultValue : v.toString();
	}

	public int optInt(String key) {
		return optInt(key, 0);
	}

	public int optInt(String key, int defaultValue) {
		Number n = toNumber(opt(key));
		return n == null ? defaultValue : n.intValue();
	}

	public long optLong(String key) {
		Number n = toNumber(opt(key));
		return n == null ? 0L : n.longValue();
	}

	public double optDouble(String key) {
		Number n = toNumber(opt(key));
		// NaN, not 0, when the value is missing or not numeric.
		return n == null ? Double.NaN : n.doubleValue();
	}

	public boolean optBoolean(String key) {
		return optBoolean(key, false);
	}

	public boolean optBoolean(String key, boolean defaultValue) {
		// Only Boolean values and the strings true and false, in any case and with surrounding
		// spaces, count; "1" or "yes" give the default.
		Boolean b = bool(opt(key));
		return b == null ? defaultValue : b.booleanValue();
	}

	/** 值是JSONObject（或Map，此时换成JSONObject存回）时返回它，否则null */
	public JSONObject optJSONObject(String key) {
		Object v = opt(key);
		if (v instanceof Map) {
			v = new JSONObject((Map<?, ?>) v);
			// Stored back so that edits to the returned object change this one.
			map.put(key, v);
		}
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	/** 值是JSONArray（或Collection，此时换成JSONArray存回）时返回它，否则null */
	public JSONArray optJSONArray(String key) {
		Object v = opt(key);
		if (v instanceof Collection) {
			v = new JSONArray((Collection<?>) v);
			map.put(key, v);
		}
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	public boolean has(String key) {
		// True for a key holding NULL, where isNull is also true.
		return key != null && map.containsKey(key);
	}

	/** 键不存在或值为NULL */
	public boolean isNull(String key) {
		Object v = opt(key);
		return v == null || v == NULL;
	}

	public int length() {
		return map.size();
	}

	/** 所有键名（没有键时为空数组） */
	public JSONArray names() {
		// A new array of the current keys; later puts do not change it.
		return new JSONArray(map.keySet());
	}

	/** 所有值的字符串形式用sep连接（NULL写成空串） */
	public String values(String sep) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object v : map.values()) {
			if (!first) {
				sb.append(sep);
			}
			first = false;
			// NULL leaves an empty field: the values 1, NULL and x joined with a comma give
			// "1,,x".
			if (v != NULL) {
				sb.append(v);
			}
		}
		return sb.toString();
	}

	/** 存放键值的map本身（不是副本），修改它就是修改本对象 */
	public HashMap<String, Object> getMap() {
		return map;
	}

	// ------------------------------------------------------------ 写入

	/** 放入一个值；value为null时删除该键。Map转成JSONObject，Collection转成JSONArray */
	public JSONObject put(String key, Object value) throws JSONException {
		if (key == null) {
			throw new JSONException("键名为空");
		}
		if (value == null) {
			// Null means removal, so put never maps a key to null.
			map.remove(key);
		} else {
			map.put(key, wrap(value));
		}
		return this;
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) throws JSONException {
		return put(key, Long.valueOf(value));
	}

	public JSONObject put(String key, double value) throws JSONException {
		return put(key, Double.valueOf(value));
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		return put(key, Boolean.valueOf(value));
	}

	/** 放入一个JSONArray，其中的元素原样保留 */
	public JSONObject put(String key, Collection<?> value) throws JSONException {
		// The cast picks the Object overload, which wraps the collection, instead of calling this
		// method again.
		return put(key, (Object) value);
	}

	/** 放入一个由map生成的JSONObject */
	public JSONObject put(String key, Map<?, ?> value) throws JSONException {
		return put(key, (Object) value);
	}

	/** 键和值都不为null时才放入 */
	public JSONObject putOpt(String key, Object value) throws JSONException {
		if (key != null && value != null) {
			// Unlike put, a null value leaves an existing key untouched.
			put(key, value);
		}
		return this;
	}

	/** 把other的所有键值合并进本对象（同名的键被覆盖） */
	public JSONObject append(JSONObject other) {
		// Values are shared by reference with other, not copied.
		if (other != null && other != this) {
			map.putAll(other.map);
		}
		return this;
	}

	public Object remove(String key) {
		return key == null ? null : map.remove(key);
	}

	// ------------------------------------------------------------ 输出

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		JSONText.write(sb, this, 0, 0);
		return sb.toString();
	}

	/** 每层缩进indentFactor个空格的多行文本 */
	public String toString(int indentFactor) throws JSONException {
		StringBuilder sb = new StringBuilder();
		JSONText.write(sb, this, Math.max(indentFactor, 0), 0);
		return sb.toString();
	}

	// ------------------------------------------------------------ 内部

	static Object wrap(Object value) {
		// Only the top level is converted; maps inside the new object stay raw until they are
		// read.
		if (value instanceof Map) {
			return new JSONObject((Map<?, ?>) value);
		}
		if (value instanceof Collection) {
			return new JSONArray((Collection<?>) value);
		}
		return value;
	}

	/** 数字或能解析成数字的字符串，否则null */
	static Number toNumber(Object v) {
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			try {
				// Whole-number text becomes a Long. Text with more digits than a long holds throws
				// here and gives null rather than falling through to Double.
				if (s.matches("-?\\d+")) {
					return Long.valueOf(s);
				}
				// Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity".
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static Number number(String key, Object v) throws JSONException {
		Number n = toNumber(v);
		if (n == null) {
			throw new JSONException("JSONObject[" + JSONText.quote(key) + "] 不是数字");
		}
		return n;
	}

	private static Boolean bool(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof String) {
			if (((String) v).trim().equalsIgnoreCase("true")) {
				return Boolean.TRUE;
			}
			if (((String) v).trim().equalsIgnoreCase("false")) {
				return Boolean.FALSE;
			}
		}
		return null;
	}
}
