/*
 * Parses lenient JSON text into JSONObject and JSONArray, and writes values back as JSON text.
 * Each parse builds one instance that holds the text and a cursor, pos. The read methods share
 * that cursor: each starts at the character it dispatches on and leaves pos just past what it
 * consumed, and skip moves over whitespace and comments between tokens. A parse must consume all
 * the text, so end rejects anything left over. Writing is static: write dispatches on the value's
 * type and recurses through writeEntries and writeItems, passing indent and nesting level down.
 */
package com.dordenia.platform.json;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON文本的解析与输出（本包内部使用）。
 * 解析时字符串可用双引号或单引号，也接受不带引号的键和值；
 * 输出时不能写成JSON的值（byte[]、日期、其它对象）写成字符串。
 */
final class JSONText {

	private final String text;
	/**
	 * Index of the next unread character; every read method advances it and error reports it.
	 */
	private int pos;

	private JSONText(String text) {
		this.text = text;
	}

	/** 解析一个以'{'开头的JSON对象文本 */
	static JSONObject parseObject(String text) throws JSONException {
		// A null text is parsed as empty, so skip returns 0 and the start check throws a
		// JSONException.
		JSONText p = new JSONText(text == null ? "" : text);
		if (p.skip() != '{') {
			throw p.error("JSON对象必须以'{'开头");
		}
		JSONObject o = p.readObject();
		p.end();
		return o;
	}

	/** 解析一个以'['开头的JSON数组文本 */
	static JSONArray parseArray(String text) throws JSONException {
		JSONText p = new JSONText(text == null ? "" : text);
		if (p.skip() != '[') {
			throw p.error("JSON数组必须以'['开头");
		}
		JSONArray a = p.readArray();
		p.end();
		return a;
	}

	private JSONException error(String msg) {
		return new JSONException(msg + "（位置 " + pos + "）");
	}

	/** 跳过空白和注释，返回下一个字符（不前进），结束时返回0 */
	private char skip() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			// A byte order mark anywhere between tokens is skipped like whitespace.
			if (Character.isWhitespace(c) || c == '\uFEFF') {
				pos++;
			} else if (c == '/' && text.startsWith("//", pos)) {
				int n = text.indexOf('\n', pos);
				// A line comment runs through its newline, or to the end of the text when there is
				// none.
				pos = n < 0 ? text.length() : n + 1;
			} else if (c == '/' && text.startsWith("/*", pos)) {
				int n = text.indexOf("*/", pos + 2);
				// An unclosed block comment swallows the rest of the text.
				pos = n < 0 ? text.length() : n + 2;
			} else {
				return c;
			}
		}
		return 0;
	}

	private void end() throws JSONException {
		if (skip() != 0) {
			throw error("JSON文本结束后还有多余的字符");
		}
	}

	private Object readValue() throws JSONException {
		char c = skip();
		switch (c) {
		case 0:
			throw error("JSON文本意外结束");
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
		case '\'':
			return readString(c);
		default:
			return readWord();
		}
	}

	private JSONObject readObject() throws JSONException {
		pos++; // '{'
		JSONObject o = new JSONObject();
		// Checked once before the loop so that "{}" is accepted while "{,}" still fails for a
		// missing key.
		if (skip() == '}') {
			pos++;
			return o;
		}
		while (true) {
			char c = skip();
			String key;
			if (c == '"' || c == '\'') {
				key = readString(c);
			} else if (c == 0 || c == '{' || c == '[' || c == '}' || c == ',') {
				throw error("缺少键名");
			} else {
				key = readWord().toString();
			}
			c = skip();
			if (c == ':') {
				pos++;
			} else if (c == '=') {
				pos++;
				if (pos < text.length() && text.charAt(pos) == '>') {
					pos++;
				}
			} else {
				throw error("键 \"" + key + "\" 后缺少':'");
			}
			// A repeated key replaces the earlier value, since Map.put keeps only the last one.
			o.getMap().put(key, readValue());
			c = skip();
			// ';' works like ',', and a separator followed directly by '}' ends the object, so a
			// trailing comma as in {a:1,} is accepted.
			if (c == ',' || c == ';') {
				pos++;
				if (skip() == '}') {
					pos++;
					return o;
				}
			} else if (c == '}') {
				pos++;
				return o;
			} else {
				throw error("JSON对象中缺少','或'}'");
			}
		}
	}

	private JSONArray readArray() throws JSONException {
		pos++; // '['
		JSONArray a = new JSONArray();
		if (skip() == ']') {
			pos++;
			return a;
		}
		while (true) {
			a.getList().add(readValue());
			char c = skip();
			// As in objects, ';' separates items and a trailing separator is allowed, so [1,2,]
			// yields two items.
			if (c == ',' || c == ';') {
				pos++;
				if (skip() == ']') {
					pos++;
					return a;
				}
			} else if (c == ']') {
				pos++;
				return a;
			} else {
				throw error("JSON数组中缺少','或']'");
			}
		}
	}

	private String readString(char quote) throws JSONException {
		// Skips the opening quote; only the same quote character, unescaped, ends the string, so
		// the other kind of quote may appear inside without escaping.
		pos++;
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= text.length()) {
				throw error("字符串没有结束");
			}
			char c = text.charAt(pos++);
			if (c == quote) {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) {
				throw error("字符串没有结束");
			}
			c = text.charAt(pos++);
			switch (c) {
			case 'b':
				sb.append('\b');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("\\u转义不完整");
				}
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException e) {
					throw error("\\u转义不正确");
				}
				pos += 4;
				break;
			// Any other escaped character stands for itself, so \", \', \\ and \/ each give the
			// character after the backslash.
			default:
				sb.append(c);
			}
		}
	}

	/** 不带引号的值：true、false、null、数字，其它作为字符串 */
	private Object readWord() throws JSONException {
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			// A word stops at whitespace or any of these characters, so an unquoted value cannot
			// contain them and has to be quoted if it does.
			if (Character.isWhitespace(c) || ",:]}/\\\"'[{;=#".indexOf(c) >= 0) {
				break;
			}
			pos++;
		}
		String w = text.substring(start, pos);
		if (w.isEmpty()) {
			throw error("缺少值");
		}
		// Literal words are matched ignoring case, so TRUE and Null are accepted too.
		if (w.equalsIgnoreCase("true")) {
			return Boolean.TRUE;
		}
		if (w.equalsIgnoreCase("false")) {
			return Boolean.FALSE;
		}
		if (w.equalsIgnoreCase("null")) {
			return JSONObject.NULL;
		}
		// Whole numbers become Integer when they fit in int, otherwise Long; one too large for
		// long makes parseLong throw and becomes Double. For example 2147483648 gives Long and
		// 99999999999999999999 gives Double.
		if (w.matches("-?\\d+")) {
			try {
				long l = Long.parseLong(w);
				if (l == (int) l) {
					return Integer.valueOf((int) l);
				}
				return Long.valueOf(l);
			} catch (NumberFormatException e) {
				return Double.valueOf(w);
			}
		}
		// Decimal and exponent forms such as 1., .5 and 1e3 become Double; any other word, such as
		// 0x1F, stays a String.
		if (w.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
			return Double.valueOf(w);
		}
		return w;
	}

	// ------------------------------------------------------------ 输出

	static String dateString(Date d) {
		// Local time to the second, with no time zone; a new formatter per call because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2);
		quote(sb, s);
		return sb.toString();
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if (c < ' ' || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/**
	 * 把一个值写入sb。indent为0时写成一行；否则每层缩进indent个空格，level为当前层数。
	 */
	static void write(StringBuilder sb, Object v, int indent, int level) {
		if (v == null || v == JSONObject.NULL) {
			sb.append("null");
		} else if (v instanceof String) {
			quote(sb, (String) v);
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			// JSON has no literal for NaN or infinity, so these are written as the quoted strings
			// "NaN", "Infinity" or "-Infinity".
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				quote(sb, v.toString());
			} else {
				sb.append(v);
			}
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof JSONObject) {
			writeEntries(sb, ((JSONObject) v).getMap(), indent, level);
		} else if (v instanceof JSONArray) {
			writeItems(sb, ((JSONArray) v).getList().iterator(), indent, level);
		} else if (v instanceof Map) {
			writeEntries(sb, (Map<?, ?>) v, indent, level);
		} else if (v instanceof Collection) {
			writeItems(sb, ((Collection<?>) v).iterator(), indent, level);
		} else if (v instanceof byte[]) {
			// byte[] is tested before the general array case so it becomes one Base64 string
			// rather than a list of numbers.
			quote(sb, Base64.getEncoder().encodeToString((byte[]) v));
		} else if (v.getClass().isArray()) {
			// Other arrays, primitive ones such as int[] included, are walked by reflection
			// through a one-pass iterator.
			final Object arr = v;
			final int n = Array.getLength(arr);
			writeItems(sb, new Iterator<Object>() {
				int i = 0;

				public boolean hasNext() {
					return i < n;
				}

				public Object next() {
					return Array.get(arr, i++);
				}
			}, indent, level);
		} else if (v instanceof Date) {
			quote(sb, dateString((Date) v));
		} else {
			// Any other object is written as its quoted toString text.
			quote(sb, String.valueOf(v));
		}
	}

	private static void newline(StringBuilder sb, int indent, int level) {
		sb.append('\n');
		// The indent is indent times level spaces; with indent 2 at level 3 that is 6 spaces.
		for (int i = 0; i < indent * level; i++) {
			sb.append(' ');
		}
	}

	private static void writeEntries(StringBuilder sb, Map<?, ?> map, int indent, int level) {
		sb.append('{');
		boolean first = true;
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			if (indent > 0) {
				newline(sb, indent, level + 1);
			}
			quote(sb, String.valueOf(e.getKey()));
			// In indented output a space follows the colon.
			sb.append(indent > 0 ? ": " : ":");
			write(sb, e.getValue(), indent, level + 1);
		}
		// An empty map writes {} with no line break, because first is still true.
		if (indent > 0 && !first) {
			newline(sb, indent, level);
		}
		sb.append('}');
	}

	private static void writeItems(StringBuilder sb, Iterator<?> it, int indent, int level) {
		sb.append('[');
		boolean first = true;
		while (it.hasNext()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			if (indent > 0) {
				newline(sb, indent, level + 1);
			}
			write(sb, it.next(), indent, level + 1);
		}
		if (indent > 0 && !first) {
			newline(sb, indent, level);
		}
		sb.append(']');
	}
}
