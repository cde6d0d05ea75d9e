/*
 * Turns one field, a value and an optional operator and type into a SQL condition string; op
 * chooses between like, not like and equality, and literal decides how the value is quoted.
 */
package com.dordenia.platform.object;

/**
 * 一条查询条件，写成SQL条件文本：
 * 相等（field = 'v'，数字和布尔值不加引号，null写作 field = null）、
 * 包含（contains：field like '%v%'）、不包含（not：field not like '%v%'）。
 * 文本值中的单引号写成两个。
 */
public class RuleObject {

	private final String field;
	private final Object value;
	private final String op;
	private final String type;

	/** field等于value；value的Java类型决定是否加引号 */
	public RuleObject(String field, Object value) {
		this(field, value, null, null);
	}

	/** field等于value，value按type（boolean、int、long、float、string…）写出 */
	public RuleObject(String field, Object value, String type) {
		this(field, value, null, type);
	}

	/** op为contains或not时是包含/不包含，否则是相等 */
	public RuleObject(String field, Object value, String op, String type) {
		this.field = field;
		this.value = value;
		this.op = op;
		this.type = type;
	}

	public String toSQLCondition() {
		// The op is matched ignoring case; a null value in a like test gives '%%'.
		if ("contains".equalsIgnoreCase(op) || "not".equalsIgnoreCase(op)) {
			String v = value == null ? "" : escape(value.toString());
			return field + ("not".equalsIgnoreCase(op) ? " not like " : " like ") + "'%" + v + "%'";
		}
		return field + " = " + literal();
	}

	private String literal() {
		if (value == null) {
			return "null";
		}
		// A null type counts as empty, which leaves quoting to the value's Java class.
		String t = type == null ? "" : type.toLowerCase();
		if (t.equals("boolean")) {
			// Any text other than true, in any case, gives false; "yes" gives false.
			return String.valueOf(Boolean.parseBoolean(value.toString().trim()));
		}
		// A numeric type drops the quotes only when the text is a plain decimal number: "12" gives
		// 12, but "1e3" or "12a" is quoted.
		if ((t.equals("int") || t.equals("long") || t.equals("float"))
				&& value.toString().trim().matches("-?\\d+(\\.\\d+)?")) {
			return value.toString().trim();
		}
		if (t.length() == 0 && (value instanceof Number || value instanceof Boolean)) {
			return value.toString();
		}
		// Everything else is quoted with single quotes doubled, so it's becomes 'it''s'.
		return "'" + escape(value.toString()) + "'";
	}

	private static String escape(String s) {
		return s.replace("'", "''");
	}
}
