/*
 * Parses the SQL dialect's text into conditions that can be checked against MongoDB records.
 * tokenize splits a statement into typed Tokens, and a Tokens cursor hands them to the recursive
 * parser from parseCondition, which builds a tree of Logic, Not and Predicate nodes. Callers use
 * the tree in two steps: pushdown gives an optional MongoDB filter that may select extra records
 * but never drops a match, and test then checks each candidate record exactly. resolve, compare,
 * text and order are the shared rules for reading field values and comparing them during both
 * evaluation and sorting.
 */
package com.dordenia.data.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;

/**
 * 本系统SQL方言的词法分析和where条件：把语句切成记号，把条件解析成可以对MongoDB记录求值的树。
 * <p>
 * 字面值：'文本'（''表示一个单引号）、整数、123L（长整数）、小数、true/false、null、
 * 不加引号的日期 yyyy-MM-dd[ HH:mm:ss[.S]]、Date('yyyy-MM-dd HH:mm:ss')。
 * 字段名可以带点（嵌套字段），a->b 与 a.b 相同，id 即记录的 _id。
 */
class SQLParser {

	/**
	 * Token type codes. WORD covers keywords, field names, db.table names, * and unquoted text
	 * alike; keywords are told apart only later, through Token.is.
	 */
	static final int WORD = 0, STRING = 1, VALUE = 2, OP = 3, LPAREN = 4, RPAREN = 5, COMMA = 6;

	/**
	 * Tried before NUMBER for input that starts with a digit, so an unquoted date with an optional
	 * time and fraction becomes one VALUE token instead of a number followed by words.
	 */
	private static final Pattern DATE = Pattern
			.compile("\\d{4}-\\d{1,2}-\\d{1,2}(\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2}(\\.\\d+)?)?)?");
	/**
	 * Optional sign, fraction, exponent and L suffix; "12L" becomes a Long and "1.5e3" a Double in
	 * parseNumber.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?[lL]?");

	static class Token {
		final int type;
		final String text;
		final Object value;

		Token(int type, String text, Object value) {
			this.type = type;
			this.text = text;
			this.value = value;
		}

		boolean is(String word) {
			// Only WORD tokens can be keywords, so a quoted 'and' or 'null' stays a plain string
			// literal.
			return type == WORD && text.equalsIgnoreCase(word);
		}

		@Override
		public String toString() {
			return text;
		}
	}

	// ------------------------------------------------------------ 词法

	static List<Token> tokenize(String sql) throws SQLException {
		// One left-to-right scan in which every branch advances i, so the loop always ends; tokens
		// come out in source order.
		List<Token> list = new ArrayList<Token>();
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuilder sb = new StringBuilder();
				// Scans for the closing quote, turning each doubled quote into one: 'it''s' gives
				// text 'it''s' (raw, for error messages) and value it's. Reaching the end of input
				// first throws.
				int j = i + 1;
				while (true) {
					if (j >= n) {
						throw new SQLException("引号没有结束：" + sql.substring(i));
					}
					char d = sql.charAt(j);
					if (d == '\'') {
						if (j + 1 < n && sql.charAt(j + 1) == '\'') {
							sb.append('\'');
							j += 2;
							continue;
						}
						break;
					}
					sb.append(d);
					j++;
				}
				list.add(new Token(STRING, sql.substring(i, j + 1), sb.toString()));
				i = j + 1;
			} else if (c == '(') {
				list.add(new Token(LPAREN, "(", null));
				i++;
			} else if (c == ')') {
				list.add(new Token(RPAREN, ")", null));
				i++;
			} else if (c == ',') {
				list.add(new Token(COMMA, ",", null));
				i++;
			} else if (c == '=' || c == '!' || c == '<' || c == '>') {
				String op = String.valueOf(c);
				// Takes a second character for <=, >=, != and also == and <>; "<>" is stored as
				// "!=" so Predicate sees only one spelling.
				if (i + 1 < n && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
					op += sql.charAt(i + 1);
				}
				// A lone ! has no meaning here and is rejected instead of becoming a one-character
				// operator.
				if (op.equals("!")) {
					throw new SQLException("无法识别的运算符：" + sql.substring(i));
				}
				list.add(new Token(OP, op.equals("<>") ? "!=" : op, null));
				i += op.length();
			} else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))
					&& !afterOperand(list))) {
				// A leading minus never starts a date, only a number.
				Matcher m = DATE.matcher(sql).region(i, n);
				if (c != '-' && m.lookingAt()) {
					list.add(new Token(VALUE, m.group(), parseDate(m.group())));
					i = m.end();
					continue;
				}
				m = NUMBER.matcher(sql).region(i, n);
				// The number must end at the input end or at a separator; "12abc" fails this and
				// becomes one WORD through the fallback below.
				if (m.lookingAt() && (m.end() == n || !isWordChar(sql, m.end()))) {
					list.add(new Token(VALUE, m.group(), parseNumber(m.group())));
					i = m.end();
					continue;
				}
				i = word(sql, i, list);
			} else {
				i = word(sql, i, list);
			}
		}
		return list;
	}

	/**
	 * Decides whether a minus can start a negative literal: right after a word, string, value or
	 * closing parenthesis it cannot, so the minus is read as part of a word.
	 */
	private static boolean afterOperand(List<Token> list) {
		if (list.isEmpty()) {
			return false;
		}
		int t = list.get(list.size() - 1).type;
		return t == WORD || t == STRING || t == VALUE || t == RPAREN;
	}

	private static boolean isWordChar(String s, int i) {
		// Everything except whitespace and the characters the tokenizer splits on counts as part
		// of a word, so dots, *, % and - stay inside names and bare patterns.
		char c = s.charAt(i);
		return !(Character.isWhitespace(c) || "'(),=!<>".indexOf(c) >= 0);
	}

	private static int word(String sql, int i, List<Token> list) {
		int j = i;
		int n = sql.length();
		while (j < n) {
			// > is a separator, so without this step "a->b" would split into a word and an
			// operator.
			if (sql.startsWith("->", j)) {
				j += 2;
			} else if (isWordChar(sql, j)) {
				j++;
			} else {
				break;
			}
		}
		list.add(new Token(WORD, sql.substring(i, j), null));
		return j;
	}

	static Object parseNumber(String s) {
		// Suffix L gives Long; a dot or exponent gives Double; otherwise Integer when it fits and
		// Long when not, e.g. "3000000000" exceeds Integer.MAX_VALUE and becomes a Long.
		if (s.endsWith("L") || s.endsWith("l")) {
			return Long.valueOf(s.substring(0, s.length() - 1));
		}
		if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
			return Double.valueOf(s);
		}
		long l = Long.parseLong(s);
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
			return Integer.valueOf((int) l);
		}
		return Long.valueOf(l);
	}

	static Date parseDate(String s) throws SQLException {
		// Whitespace is collapsed to one space, then the format is picked by content: a dot means
		// seconds with fraction, two colons seconds, one colon minutes, none date only. Parsing is
		// not lenient, so an out-of-range month or day throws.
		String t = s.trim().replaceAll("\\s+", " ");
		String fmt = "yyyy-MM-dd";
		if (t.indexOf('.') > 0) {
			fmt = "yyyy-MM-dd HH:mm:ss.S";
		} else if (t.split(":").length == 3) {
			fmt = "yyyy-MM-dd HH:mm:ss";
		} else if (t.indexOf(':') > 0) {
			fmt = "yyyy-MM-dd HH:mm";
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			sdf.setLenient(false);
			return sdf.parse(t);
		} catch (ParseException ex) {
			throw new SQLException("日期格式不对：" + s);
		}
	}

	/** 字段名换成MongoDB的路径：a->b 为 a.b，id 为 _id */
	static String path(String field) {
		// id is mapped only when it is the whole name, so a nested a.id keeps its name.
		String p = field.replace("->", ".");
		if (p.equals("id")) {
			return "_id";
		}
		return p;
	}

	// ------------------------------------------------------------ 记号流

	static class Tokens {
		/**
		 * A cursor over the token list. pos only moves forward; peek returns null past the end
		 * while next throws.
		 */
		final List<Token> list;
		int pos = 0;

		Tokens(List<Token> list) {
			this.list = list;
		}

		boolean more() {
			return pos < list.size();
		}

		Token peek() {
			return pos < list.size() ? list.get(pos) : null;
		}

		Token peek(int ahead) {
			return pos + ahead < list.size() ? list.get(pos + ahead) : null;
		}

		Token next() throws SQLException {
			if (pos >= list.size()) {
				throw new SQLException("语句不完整");
			}
			return list.get(pos++);
		}

		boolean accept(String word) {
			// Consumes the token only on a match, so callers can test optional keywords in turn.
			Token t = peek();
			if (t != null && t.is(word)) {
				pos++;
				return true;
			}
			return false;
		}

		boolean accept(int type) {
			Token t = peek();
			if (t != null && t.type == type) {
				pos++;
				return true;
			}
			return false;
		}

		void expect(String word) throws SQLException {
			if (!accept(word)) {
				throw new SQLException("此处应为 " + word + "：" + rest());
			}
		}

		void expect(int type, String what) throws SQLException {
			if (!accept(type)) {
				throw new SQLException("此处应为 " + what + "：" + rest());
			}
		}

		String field() throws SQLException {
			Token t = next();
			if (t.type != WORD) {
				throw new SQLException("此处应为字段名：" + t.text);
			}
			return t.text;
		}

		String rest() {
			// Remaining token texts joined by spaces, used only to show where parsing stopped in
			// error messages.
			StringBuilder sb = new StringBuilder();
			for (int i = pos; i < list.size(); i++) {
				sb.append(list.get(i).text).append(' ');
			}
			return sb.length() == 0 ? "（语句结尾）" : sb.toString().trim();
		}

		/** 读一个字面值 */
		Object value() throws SQLException {
			// STRING and VALUE tokens yield their parsed value. A bare word yields null, a
			// Boolean, a Date from date(…) with one quoted or unquoted token inside, or else its
			// own text, so unquoted text compares as a string.
			Token t = next();
			if (t.type == STRING || t.type == VALUE) {
				return t.value;
			}
			if (t.type == WORD) {
				if (t.is("null")) {
					return null;
				}
				if (t.is("true") || t.is("false")) {
					return Boolean.valueOf(t.text.toLowerCase());
				}
				if (t.is("date") && accept(LPAREN)) {
					Token s = next();
					expect(RPAREN, ")");
					return parseDate(String.valueOf(s.type == STRING ? s.value : s.text));
				}
				return t.text;
			}
			throw new SQLException("此处应为值：" + t.text);
		}
	}

	// ------------------------------------------------------------ 条件

	/** where条件的一个节点 */
	abstract static class Cond {
		/** ftFields：本表全文索引的字段（MongoDB路径） */
		abstract boolean test(Document doc, Collection<String> ftFields);

		/** 能交给MongoDB先行筛选的部分（只会多选不会漏选），没有时为null */
		Document pushdown(Collection<String> ftFields) {
			// null means no prefilter, so the caller scans the whole collection and relies on test
			// alone.
			return null;
		}
	}

	/**
	 * One AND or OR node holding its operands in parse order.
	 */
	static class Logic extends Cond {
		final boolean and;
		final List<Cond> items = new ArrayList<Cond>();

		Logic(boolean and) {
			this.and = and;
		}

		@Override
		boolean test(Document doc, Collection<String> ft) {
			// Stops at the first item that differs from the mode: AND returns false on the first
			// false, OR returns true on the first true. An empty list returns the mode itself.
			for (Cond c : items) {
				if (c.test(doc, ft) != and) {
					return !and;
				}
			}
			return and;
		}

		@Override
		Document pushdown(Collection<String> ft) {
			// An OR with any part that cannot be pushed down has no filter that still keeps all
			// its matches, so none is offered.
			if (!and) {
				return null;
			}
			// For AND, leaving out parts without a filter only widens the selection, so every
			// matching record still passes the MongoDB filter.
			List<Document> parts = new ArrayList<Document>();
			for (Cond c : items) {
				Document d = c.pushdown(ft);
				if (d != null) {
					parts.add(d);
				}
			}
			if (parts.isEmpty()) {
				return null;
			}
			return parts.size() == 1 ? parts.get(0) : new Document("$and", parts);
		}
	}

	/**
	 * Keeps the default null pushdown: negating a filter that may select extra records would drop
	 * real matches.
	 */
	static class Not extends Cond {
		final Cond inner;

		Not(Cond inner) {
			this.inner = inner;
		}

		@Override
		boolean test(Document doc, Collection<String> ft) {
			return !inner.test(doc, ft);
		}
	}

	static class Predicate extends Cond {
		final String path;
		final String op; // = != < <= > >= like in
		final Object value;
		final List<Object> values;
		Pattern like;

		Predicate(String field, String op, Object value, List<Object> values) {
			this.path = path(field);
			this.op = op;
			this.value = value;
			this.values = values;
			if (op.equals("like")) {
				like = likePattern(String.valueOf(value));
			}
		}

		@Override
		boolean test(Document doc, Collection<String> ft) {
			// A path through arrays can yield several values; the predicate holds when any one of
			// them satisfies it.
			List<Object> vals = resolve(doc, path);
			boolean full = ft != null && ft.contains(path);
			if (op.equals("=")) {
				// = null holds when the field is missing or any resolved value is null.
				if (value == null) {
					return isNull(vals);
				}
				// On a full-text field, a case-insensitive substring of the stored full text also
				// counts as equal.
				return anyEquals(vals, value) || (full && fullTextContains(doc, path, String.valueOf(value)));
			}
			if (op.equals("!=")) {
				if (value == null) {
					return !isNull(vals);
				}
				// True when no value equals the literal, which includes a missing field: a record
				// without the field passes != 5.
				return !anyEquals(vals, value);
			}
			if (op.equals("in")) {
				for (Object v : values) {
					// A null in the list matches a missing or null field, as is null does.
					if (v == null ? isNull(vals) : anyEquals(vals, v)) {
						return true;
					}
				}
				return false;
			}
			if (op.equals("like")) {
				// Nested objects and arrays are flattened into leaf values, and each must match
				// the whole pattern, not part of it.
				List<Object> leaves = new ArrayList<Object>();
				for (Object v : vals) {
					leaves(v, leaves);
				}
				if (full) {
					leaves.addAll(resolve(doc, "_fulltext." + path));
				}
				for (Object v : leaves) {
					if (v != null && like.matcher(text(v)).matches()) {
						return true;
					}
				}
				return false;
			}
			// Values of a type compare cannot pair with the literal are skipped, so a text field
			// never satisfies a numeric < or >.
			for (Object v : expand(vals)) {
				Integer c = compare(v, value);
				if (c != null && ((op.equals("<") && c < 0) || (op.equals("<=") && c <= 0) || (op.equals(">") && c > 0)
						|| (op.equals(">=") && c >= 0))) {
					return true;
				}
			}
			return false;
		}

		@Override
		Document pushdown(Collection<String> ft) {
			// test also matches full-text fields through the stored full text, which an exact
			// MongoDB filter would miss.
			if (ft != null && ft.contains(path)) {
				return null;
			}
			// An = on a string that is valid ObjectId text becomes an $in over both the string and
			// the ObjectId, since the record may store either.
			if (op.equals("=") && value != null) {
				List<Object> alts = withIds(Collections.singletonList(value));
				return new Document(path, alts.size() == 1 ? value : new Document("$in", alts));
			}
			// A list with null must also match missing fields, which $in on the values would not
			// select.
			if (op.equals("in") && !values.contains(null)) {
				return new Document(path, new Document("$in", withIds(values)));
			}
			return null;
		}

		/** 文本值若是ObjectId的写法，同时加上对应的ObjectId，以便匹配存为ObjectId的字段 */
		private static List<Object> withIds(List<Object> vals) {
			List<Object> out = new ArrayList<Object>();
			for (Object v : vals) {
				out.add(v);
				if (v instanceof String && ObjectId.isValid((String) v)) {
					out.add(new ObjectId((String) v));
				}
			}
			return out;
		}
	}

	/** SQL的like模式（%任意串，_任意一个字符）换成忽略大小写的正则 */
	static Pattern likePattern(String pat) {
		StringBuilder sb = new StringBuilder();
		StringBuilder lit = new StringBuilder();
		// Runs of plain characters are quoted as literals. For "a_b%" this yields \Qa\E.\Qb\E.*;
		// DOTALL lets % span line breaks.
		for (char c : pat.toCharArray()) {
			if (c == '%' || c == '_') {
				if (lit.length() > 0) {
					sb.append(Pattern.quote(lit.toString()));
					lit.setLength(0);
				}
				sb.append(c == '%' ? ".*" : ".");
			} else {
				lit.append(c);
			}
		}
		if (lit.length() > 0) {
			sb.append(Pattern.quote(lit.toString()));
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}

	static Cond parseCondition(Tokens ts) throws SQLException {
		// OR has the lowest precedence, then AND, then NOT and parentheses. Tokens after the
		// condition are left for the caller to handle.
		Cond c = parseOr(ts);
		return c;
	}

	private static Cond parseOr(Tokens ts) throws SQLException {
		Cond first = parseAnd(ts);
		if (!ts.accept("or")) {
			return first;
		}
		// Chains stay flat: "a=1 or b=2 or c=3" gives one OR node with three items.
		Logic l = new Logic(false);
		l.items.add(first);
		do {
			l.items.add(parseAnd(ts));
		} while (ts.accept("or"));
		return l;
	}

	private static Cond parseAnd(Tokens ts) throws SQLException {
		Cond first = parseUnary(ts);
		if (!ts.accept("and")) {
			return first;
		}
		Logic l = new Logic(true);
		l.items.add(first);
		do {
			l.items.add(parseUnary(ts));
		} while (ts.accept("and"));
		return l;
	}

	private static Cond parseUnary(Tokens ts) throws SQLException {
		if (ts.accept("not")) {
			// not applies only to the next unary term: "not a=1 and b=2" is AND(NOT a=1, b=2).
			return new Not(parseUnary(ts));
		}
		if (ts.accept(LPAREN)) {
			Cond c = parseOr(ts);
			ts.expect(RPAREN, ")");
			return c;
		}
		String field = ts.field();
		// A not after the field allows "not like" and "not in"; the is, before/after and operator
		// branches require !not, so "a not = 1" throws.
		boolean not = ts.accept("not");
		Cond c;
		if (ts.accept("like")) {
			Token t = ts.next();
			// The pattern may be a quoted string or a bare word's text.
			c = new Predicate(field, "like", t.type == STRING ? t.value : t.text, null);
		} else if (ts.accept("in")) {
			ts.expect(LPAREN, "(");
			List<Object> vals = new ArrayList<Object>();
			// An empty list is accepted and the resulting predicate never matches.
			if (!ts.accept(RPAREN)) {
				do {
					vals.add(ts.value());
				} while (ts.accept(COMMA));
				ts.expect(RPAREN, ")");
			}
			c = new Predicate(field, "in", null, vals);
		} else if (!not && ts.accept("is")) {
			boolean isnot = ts.accept("not");
			ts.expect("null");
			c = new Predicate(field, isnot ? "!=" : "=", null, null);
		} else if (!not && ts.peek() != null && (ts.peek().is("before") || ts.peek().is("after"))) {
			// 时间先后：field before/after '日期'，文本值按日期读
			String op = ts.next().is("before") ? "<" : ">";
			Object v = ts.value();
			// before and after are < and >; a text value is read as a date first.
			c = new Predicate(field, op, v instanceof String ? parseDate((String) v) : v, null);
		} else if (!not && ts.peek() != null && ts.peek().type == OP) {
			String op = ts.next().text;
			c = new Predicate(field, op, ts.value(), null);
		} else {
			throw new SQLException("无法识别的条件：" + field + " " + ts.rest());
		}
		// A not after the field wraps the finished predicate.
		return not ? new Not(c) : c;
	}

	// ------------------------------------------------------------ 取值与比较

	/** 按路径取出记录中的值；路径经过数组时取每个元素下的值。字段不存在时结果为空 */
	static List<Object> resolve(Object node, String path) {
		List<Object> out = new ArrayList<Object>();
		resolve(node, path.split("\\."), 0, out);
		return out;
	}

	private static void resolve(Object node, String[] parts, int i, List<Object> out) {
		// At the end of the path the node is added even when null, so a field holding null gives
		// [null] while a missing field gives an empty list.
		if (i == parts.length) {
			out.add(node);
			return;
		}
		if (node instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) node;
			if (m.containsKey(parts[i])) {
				resolve(m.get(parts[i]), parts, i + 1, out);
			}
		} else if (node instanceof List) {
			for (Object o : (List<?>) node) {
				if (o instanceof Map) {
					resolve(o, parts, i, out);
				}
			}
		}
	}

	/** 第一个取到的值，没有时为null */
	static Object first(Document doc, String path) {
		List<Object> vals = resolve(doc, path);
		return vals.isEmpty() ? null : vals.get(0);
	}

	private static boolean isNull(List<Object> vals) {
		// A missing field counts as null.
		if (vals.isEmpty()) {
			return true;
		}
		for (Object v : vals) {
			if (v == null) {
				return true;
			}
		}
		return false;
	}

	/** 值本身以及数组值的各个元素 */
	private static List<Object> expand(List<Object> vals) {
		List<Object> out = new ArrayList<Object>();
		for (Object v : vals) {
			// Adds each value and, one level down, the elements of array values, so a scalar
			// literal can match an array field.
			out.add(v);
			if (v instanceof List) {
				out.addAll((List<?>) v);
			}
		}
		return out;
	}

	private static boolean anyEquals(List<Object> vals, Object lit) {
		for (Object v : expand(vals)) {
			// Equality goes through compare, so Integer 1, Long 1L and Double 1.0 are equal, and a
			// stored ObjectId equals its hex text.
			Integer c = compare(v, lit);
			if (c != null && c == 0) {
				return true;
			}
		}
		return false;
	}

	private static void leaves(Object v, List<Object> out) {
		if (v instanceof Map) {
			for (Object o : ((Map<?, ?>) v).values()) {
				leaves(o, out);
			}
		} else if (v instanceof Collection) {
			for (Object o : (Collection<?>) v) {
				leaves(o, out);
			}
		} else {
			out.add(v);
		}
	}

	private static boolean fullTextContains(Document doc, String path, String word) {
		for (Object t : resolve(doc, "_fulltext." + path)) {
			// Both sides are lower-cased, so the match ignores case.
			if (t instanceof String && ((String) t).toLowerCase().contains(word.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	static String text(Object v) {
		if (v instanceof Date) {
			// Dates are written to whole seconds in the default time zone; byte content is decoded
			// with the platform default charset.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
		}
		if (v instanceof ObjectId) {
			return ((ObjectId) v).toHexString();
		}
		if (v instanceof Binary) {
			return new String(((Binary) v).getData());
		}
		if (v instanceof byte[]) {
			return new String((byte[]) v);
		}
		return String.valueOf(v);
	}

	/**
	 * 同类的值才能比较：数字与数字、文本与文本、日期与日期、布尔与布尔；不能比较时为null。
	 * 记录中的ObjectId按其文本与文本比较。
	 */
	static Integer compare(Object a, Object b) {
		// Only the first argument, the record side, is turned into text, so an ObjectId literal on
		// the right side stays incomparable.
		if (a instanceof ObjectId) {
			a = ((ObjectId) a).toHexString();
		}
		if (a instanceof Number && b instanceof Number) {
			Number x = (Number) a;
			Number y = (Number) b;
			// Two integral numbers compare as long so large Long values keep full precision; any
			// other number pair compares as double.
			if (isIntegral(x) && isIntegral(y)) {
				return Long.compare(x.longValue(), y.longValue());
			}
			return Double.compare(x.doubleValue(), y.doubleValue());
		}
		if (a instanceof String && b instanceof String) {
			return ((String) a).compareTo((String) b);
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Boolean && b instanceof Boolean) {
			return ((Boolean) a).compareTo((Boolean) b);
		}
		return null;
	}

	private static boolean isIntegral(Number n) {
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
	}

	/** 排序用：null最小，其次数字、文本、布尔、日期，其余按文本 */
	static int order(Object a, Object b) {
		// Different type groups sort by rank, e.g. null, 5, "a", true, a date in that order;
		// within a group compare decides and text is the fallback.
		int ra = rank(a);
		int rb = rank(b);
		if (ra != rb) {
			return ra - rb;
		}
		// Two nulls are equal; this also keeps compare and text from being called on null.
		if (a == null) {
			return 0;
		}
		Integer c = compare(a, b);
		return c != null ? c : text(a).compareTo(text(b));
	}

	private static int rank(Object v) {
		if (v == null) {
			return 0;
		}
		if (v instanceof Number) {
			return 1;
		}
		if (v instanceof String || v instanceof ObjectId) {
			return 2;
		}
		if (v instanceof Boolean) {
			return 3;
		}
		if (v instanceof Date) {
			return 4;
		}
		return 5;
	}

	/** 语句错误 */
	static class SQLException extends Exception {
		private static final long serialVersionUID = 1L;

		SQLException(String msg) {
			super(msg);
		}
	}
}
