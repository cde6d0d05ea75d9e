/*
 * Converts between JSONObject trees and dom4j elements so that values keep their Java types across
 * a round trip. Writing goes from toElement through writeMembers, which makes one child per key,
 * to writeValue, which sets the type attribute and text or recurses for nested objects and arrays.
 * Reading goes the other way: readValue chooses the value by the type attribute and uses
 * readMembers for object content, which in turn calls readValue on each child. Untyped elements
 * fall back to strings, objects and grouped arrays.
 */
package com.dordenia.platform.json;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * JSONObject与dom4j元素之间的转换（本包内部使用）。
 * <p>
 * 每个键写成一个子元素（键不是合法的XML名称时写成 &lt;item key="键"&gt;），
 * 字符串直接写成文本，其它类型用 type 属性标明：
 * int、long、double、boolean、date（毫秒数）、binary（Base64）、object、array（子元素都叫item）、null。
 * 读取时没有 type 属性的元素：有子元素的是对象（同名子元素合成数组，其它属性作为字符串键），否则是字符串。
 */
final class JSONXml {

	static final String TYPE = "type";
	static final String KEY = "key";
	static final String ITEM = "item";

	private JSONXml() {
	}

	static boolean isXmlName(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		char c = s.charAt(0);
		// Colons are rejected, so a key such as a:b goes into an item element.
		if (!(Character.isLetter(c) || c == '_')) {
			return false;
		}
		for (int i = 1; i < s.length(); i++) {
			c = s.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	static Element toElement(JSONObject o, String name) {
		// A name that is not a valid XML name becomes item; a null or empty name gets no key
		// attribute.
		Element el = DocumentHelper.createElement(isXmlName(name) ? name : ITEM);
		if (!isXmlName(name) && name != null && !name.isEmpty()) {
			el.addAttribute(KEY, name);
		}
		writeMembers(el, o.getMap());
		return el;
	}

	private static void writeMembers(Element el, Map<?, ?> map) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			String key = String.valueOf(e.getKey());
			Element child;
			if (isXmlName(key)) {
				child = el.addElement(key);
			} else {
				child = el.addElement(ITEM);
				child.addAttribute(KEY, key);
			}
			writeValue(child, e.getValue());
		}
	}

	private static void writeValue(Element el, Object v) {
		if (v == null || v == JSONObject.NULL) {
			el.addAttribute(TYPE, "null");
		} else if (v instanceof String) {
			el.setText((String) v);
		} else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			el.addAttribute(TYPE, "int");
			el.setText(v.toString());
		} else if (v instanceof Long || v instanceof BigInteger) {
			el.addAttribute(TYPE, "long");
			el.setText(v.toString());
		} else if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
			el.addAttribute(TYPE, "double");
			el.setText(v.toString());
		} else if (v instanceof Boolean) {
			el.addAttribute(TYPE, "boolean");
			el.setText(v.toString());
		} else if (v instanceof Date) {
			el.addAttribute(TYPE, "date");
			el.setText(String.valueOf(((Date) v).getTime()));
		} else if (v instanceof byte[]) {
			el.addAttribute(TYPE, "binary");
			el.setText(Base64.getEncoder().encodeToString((byte[]) v));
		} else if (v instanceof JSONObject || v instanceof Map) {
			el.addAttribute(TYPE, "object");
			writeMembers(el, v instanceof JSONObject ? ((JSONObject) v).getMap() : (Map<?, ?>) v);
		} else if (v instanceof JSONArray || v instanceof Iterable) {
			el.addAttribute(TYPE, "array");
			Iterable<?> items = v instanceof JSONArray ? ((JSONArray) v).getList() : (Iterable<?>) v;
			for (Object item : items) {
				writeValue(el.addElement(ITEM), item);
			}
		} else {
			// Other objects are written as their toString text with no type, so they read back as
			// strings.
			el.setText(String.valueOf(v));
		}
	}

	/** 把元素的属性（type、key除外）和子元素读入o */
	static void readMembers(JSONObject o, Element el) throws JSONException {
		Map<String, Object> map = o.getMap();
		for (Iterator<?> it = el.attributeIterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			String n = a.getName();
			if (!n.equals(TYPE) && !n.equals(KEY)) {
				// Attributes are stored before children, so a child with the same name replaces an
				// attribute's value.
				map.put(n, a.getValue());
			}
		}
		boolean untyped = el.attribute(TYPE) == null;
		Map<String, JSONArray> groups = new HashMap<String, JSONArray>();
		for (Object c : el.elements()) {
			Element child = (Element) c;
			Object value = readValue(child);
			// A key attribute overrides the element name, which restores keys written under item.
			if (child.attribute(KEY) != null) {
				map.put(child.attributeValue(KEY), value);
			} else if (untyped && el.elements(child.getName()).size() > 1) {
				// 没有类型说明的元素里，同名的子元素合成一个数组
				JSONArray group = groups.get(child.getName());
				if (group == null) {
					group = new JSONArray();
					groups.put(child.getName(), group);
					map.put(child.getName(), group);
				}
				group.put(value);
			} else {
				map.put(child.getName(), value);
			}
		}
	}

	static Object readValue(Element el) throws JSONException {
		String type = el.attributeValue(TYPE);
		String text = el.getText();
		try {
			if (type == null) {
				// An untyped element without child elements is a string even if it has attributes;
				// with children, its own text is dropped.
				if (el.elements().isEmpty()) {
					return text;
				}
				JSONObject o = new JSONObject();
				readMembers(o, el);
				return o;
			}
			switch (type) {
			case "null":
				return JSONObject.NULL;
			case "string":
				return text;
			case "int":
				return Integer.valueOf(text.trim());
			case "long":
				return Long.valueOf(text.trim());
			case "double":
				return Double.valueOf(text.trim());
			case "boolean":
				// Boolean.valueOf never fails: anything but true, in any case, gives false.
				return Boolean.valueOf(text.trim());
			case "date":
				return new Date(Long.parseLong(text.trim()));
			case "binary":
				return Base64.getMimeDecoder().decode(text.trim());
			case "object": {
				JSONObject o = new JSONObject();
				readMembers(o, el);
				return o;
			}
			// Every child is read in order, whatever its name.
			case "array": {
				JSONArray a = new JSONArray();
				List<?> items = el.elements();
				for (Object item : items) {
					a.put(readValue((Element) item));
				}
				return a;
			}
			default:
				throw new JSONException("元素<" + el.getName() + ">的类型\"" + type + "\"不认识");
			}
		} catch (IllegalArgumentException e) {
			throw new JSONException("元素<" + el.getName() + ">的值\"" + text + "\"不是" + type + "类型", e);
		}
	}
}
