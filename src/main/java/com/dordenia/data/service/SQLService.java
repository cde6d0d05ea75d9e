package com.dordenia.data.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.bson.BsonString;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import com.dordenia.data.fulltext.FullTextThread;
import com.dordenia.data.service.SQLParser.Cond;
import com.dordenia.data.service.SQLParser.SQLException;
import com.dordenia.data.service.SQLParser.Token;
import com.dordenia.data.service.SQLParser.Tokens;
import com.dordenia.platform.bus.ServiceCallBack;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SysConfig;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;

/**
 * 数据服务：在MongoDB之上执行本系统的SQL方言（库.表 即 MongoDB 的 数据库.集合）。
 * <p>
 * 返回 {returncode: 1|负数, returnmsg?, result: [每条语句一个结果]}；查询的结果为
 * {total: 符合条件的总数, size: 本页条数, result: [记录]}，记录的 id 即 MongoDB 的 _id。
 * 语句写法见 config/dbhelp.txt。
 */
public class SQLService {

	private static final Logger log = OriLog.getLogger(SQLService.class);

	/** 没有配置Host时连接的主机 */
	public static final String DEFAULT_HOST = "127.0.0.1:27017";

	/** 序号保存在各库的这个集合中 */
	static final String SEQUENCE = "_sequence";

	/** 全文索引的文本保存在记录的这个字段下（按字段路径） */
	public static final String FULLTEXT = "_fulltext";

	private static SQLService dao = null;

	private String host = null;
	private MongoClient client = null;
	private String fetchFile = "false";
	private String dataKey = null;
	private ServiceCallBack callBack = null;

	/** 各表（库.表）的全文索引字段 */
	private final Map<String, List<String>> fullTextFields = new ConcurrentHashMap<String, List<String>>();

	public static synchronized SQLService getDao() {
		if (dao == null) {
			dao = new SQLService();
		}
		return dao;
	}

	private SQLService() {
	}

	// ------------------------------------------------------------ 设置

	/** 当前登录用户的数据密钥（登录时设置，退出时为null） */
	public void setDataKey(String key) {
		this.dataKey = key;
	}

	/** 导出、导入时回报进度：{returncode: 百分比, returnmsg: 说明} */
	public void setCallBack(ServiceCallBack callBack) {
		this.callBack = callBack;
	}

	/** "true"时查询也把记录中的二进制内容取到FileExchange */
	public String getFetchFile() {
		return fetchFile;
	}

	/** 当前连接的主机（host:port） */
	public synchronized String getHost() {
		if (host == null) {
			String h = SysConfig.getParamter("Host");
			host = (h == null || h.length() == 0) ? DEFAULT_HOST : h;
		}
		return host;
	}

	private MongoDatabase getDatabase(String name) {
		return client().getDatabase(name);
	}

	private synchronized MongoClient client() {
		if (client == null) {
			String h = getHost();
			int idx = h.lastIndexOf(':');
			ServerAddress addr = idx > 0 ? new ServerAddress(h.substring(0, idx), Integer.parseInt(h.substring(idx + 1)))
					: new ServerAddress(h);
			client = new MongoClient(addr, MongoClientOptions.builder().serverSelectionTimeout(3000).build());
		}
		return client;
	}

	private synchronized void setHost(String h) {
		if (h == null || h.length() == 0) {
			String c = SysConfig.getParamter("Host");
			h = (c == null || c.length() == 0) ? DEFAULT_HOST : c;
		}
		if (h.equals(host) && client != null) {
			return;
		}
		if (client != null) {
			client.close();
			client = null;
		}
		host = h;
		fullTextFields.clear();
	}

	// ------------------------------------------------------------ 执行

	public JSONObject execute(String sql) throws Exception {
		return execute(sql, null, null);
	}

	/**
	 * 执行一段脚本（语句以分号分隔）。page从1开始，perPage为0或null时不分页，二者只作用于查询。
	 * 某条语句出错时停止，returncode为-3，result中是此前各条语句的结果。
	 */
	public JSONObject execute(String sql, Integer page, Integer perPage) throws Exception {
		JSONObject ret = new JSONObject();
		JSONArray results = new JSONArray();
		ret.put("returncode", 1);
		ret.put("result", results);
		for (String stmt : splitScript(sql)) {
			try {
				results.put(executeOne(stmt, page, perPage));
			} catch (Exception ex) {
				log.error("执行语句出错：" + stmt + "\n" + OriLog.logStack(ex));
				ret.put("returncode", -3);
				ret.put("returnmsg", "语句执行失败：" + stmt + "\n" + ex.getMessage());
				break;
			}
		}
		return ret;
	}

	/**
	 * 把值依次填入语句中引号外的各个?：文本加单引号（其中的单引号写成两个），null、true/false、数字
	 * （长整数加L）照写，日期写成Date('…')，集合写成以逗号分隔的各项（如 id in (?)）
	 */
	public static String bind(String sql, Object... values) {
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		int k = 0;
		for (char c : sql.toCharArray()) {
			quoted ^= c == '\'';
			if (c != '?' || quoted) {
				sb.append(c);
			} else if (k < values.length) {
				literal(sb, values[k++]);
			} else {
				throw new IllegalArgumentException("参数少于?的个数：" + sql);
			}
		}
		if (k < values.length) {
			throw new IllegalArgumentException("参数多于?的个数：" + sql);
		}
		return sb.toString();
	}

	private static void literal(StringBuilder sb, Object v) {
		if (v instanceof Collection) {
			String sep = "";
			for (Object o : (Collection<?>) v) {
				sb.append(sep);
				literal(sb, o);
				sep = ",";
			}
		} else if (v == null || v instanceof Boolean || v instanceof Number) {
			sb.append(v).append(v instanceof Long ? "L" : "");
		} else if (v instanceof Date) {
			sb.append("Date('").append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format((Date) v)).append("')");
		} else {
			sb.append('\'').append(v.toString().replace("'", "''")).append('\'');
		}
	}

	/**
	 * 按id保存记录（JSONObject，或JSONArray中的每个）到"库.表"：有id的只改写给出的字段（没有该记录时插入），
	 * 没有id的插入并生成id。记录中指向FileExchange缓存的二进制标识，其内容一并存入库中。
	 */
	public JSONObject save(String ns, Object data) throws Exception {
		JSONObject ret = new JSONObject();
		JSONArray results = new JSONArray();
		ret.put("returncode", 1);
		ret.put("result", results);
		try {
			if (data instanceof JSONArray) {
				JSONArray arr = (JSONArray) data;
				for (int i = 0; i < arr.length(); i++) {
					results.put(saveOne(ns, arr.getJSONObject(i)));
				}
			} else if (data instanceof JSONObject) {
				results.put(saveOne(ns, (JSONObject) data));
			} else {
				throw new SQLException("只能保存JSONObject或JSONArray");
			}
		} catch (Exception ex) {
			log.error("保存到" + ns + "出错：" + OriLog.logStack(ex));
			ret.put("returncode", -3);
			ret.put("returnmsg", ex.getMessage());
		}
		return ret;
	}

	/** 按分号拆分脚本，引号内的分号不拆，跳过 --、// 开头的行和 /* *&#47; 注释 */
	static List<String> splitScript(String sql) {
		List<String> list = new ArrayList<String>();
		if (sql == null) {
			return list;
		}
		StringBuilder cur = new StringBuilder();
		int n = sql.length();
		boolean lineStart = true;
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			if (lineStart && !Character.isWhitespace(c)) {
				lineStart = false;
				if (sql.startsWith("--", i) || sql.startsWith("//", i)) {
					while (i < n && sql.charAt(i) != '\n') {
						i++;
					}
					lineStart = true;
					continue;
				}
			}
			if (sql.startsWith("/*", i)) {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 1;
				continue;
			}
			if (c == '\'' || c == '"') {
				int j = i + 1;
				while (j < n) {
					char d = sql.charAt(j);
					if (c == '"' && d == '\\') {
						j += 2;
						continue;
					}
					if (d == c) {
						if (c == '\'' && j + 1 < n && sql.charAt(j + 1) == '\'') {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				j = Math.min(j, n - 1);
				cur.append(sql, i, j + 1);
				i = j;
				continue;
			}
			if (c == ';') {
				addStatement(list, cur);
				continue;
			}
			if (c == '\n') {
				lineStart = true;
			}
			cur.append(c);
		}
		addStatement(list, cur);
		return list;
	}

	private static void addStatement(List<String> list, StringBuilder cur) {
		String s = cur.toString().trim();
		if (s.length() > 0) {
			list.add(s);
		}
		cur.setLength(0);
	}

	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern P_DROP = Pattern.compile("^drop\\s+(table|database)\\s+(\\S+)$", FLAGS);
	private static final Pattern P_INDEX = Pattern.compile("^create\\s+index\\s+(\\S+)\\s+on\\s+([^\\s(]+)\\s*\\((.*)\\)$", FLAGS);
	private static final Pattern P_SET = Pattern.compile("^set\\s+(host|fetchfile)\\s*=\\s*(.*)$", FLAGS);
	private static final Pattern P_STATUS = Pattern.compile("^get\\s+dbstatus$", FLAGS);
	private static final Pattern P_EXPORT = Pattern.compile("^export\\s+to\\s+(.+?)\\s+from\\s+(\\S+)$", FLAGS);
	private static final Pattern P_IMPORT = Pattern.compile("^import\\s+to\\s+(\\S+)\\s+from\\s+(.+)$", FLAGS);
	private static final Pattern P_GETBIN = Pattern.compile("^getbinary\\s+(\\S+)\\s+from\\s+(\\S+)\\s+to\\s+(.+)$", FLAGS);
	private static final Pattern P_SETBIN = Pattern.compile("^setbinary\\s+to\\s+(\\S+)\\s+from\\s+(.+)$", FLAGS);
	private static final Pattern P_DELBIN = Pattern.compile("^delbinary\\s+(\\S+)\\s+from\\s+(\\S+)$", FLAGS);
	private static final Pattern P_SEQ = Pattern.compile("^getsequenceid\\s+(\\S+)$", FLAGS);
	private static final Pattern P_SAVE = Pattern.compile("^save\\s+(\\S+)\\s+(.+)$", FLAGS);

	private JSONObject executeOne(String stmt, Integer page, Integer perPage) throws Exception {
		String word = stmt.split("\\s+", 2)[0].toLowerCase();
		Matcher m;
		if (word.equals("select")) {
			return select(stmt, page, perPage);
		} else if (word.equals("update")) {
			return update(stmt);
		} else if (word.equals("delete")) {
			return delete(stmt);
		} else if ((m = P_SAVE.matcher(stmt)).matches()) {
			String json = m.group(2).trim();
			JSONObject ret = save(m.group(1), json.startsWith("[") ? new JSONArray(json) : new JSONObject(json));
			if (ret.optInt("returncode") != 1) {
				throw new SQLException(ret.optString("returnmsg"));
			}
			JSONArray ids = ret.getJSONArray("result");
			return ids.length() == 1 ? ids.getJSONObject(0) : new JSONObject().put("result", ids);
		} else if ((m = P_DROP.matcher(stmt)).matches()) {
			return drop(m.group(1).equalsIgnoreCase("table"), m.group(2));
		} else if ((m = P_INDEX.matcher(stmt)).matches()) {
			return createIndex(m.group(1), m.group(2), m.group(3));
		} else if ((m = P_SET.matcher(stmt)).matches()) {
			String val = m.group(2).trim();
			if (m.group(1).equalsIgnoreCase("host")) {
				setHost(val);
				return message("当前主机：" + getHost());
			}
			fetchFile = val.equalsIgnoreCase("true") ? "true" : "false";
			return message("fetchfile = " + fetchFile);
		} else if (P_STATUS.matcher(stmt).matches()) {
			return dbStatus();
		} else if ((m = P_EXPORT.matcher(stmt)).matches()) {
			return exportTo(m.group(1).trim(), m.group(2));
		} else if ((m = P_IMPORT.matcher(stmt)).matches()) {
			return importTo(m.group(1), m.group(2).trim());
		} else if ((m = P_GETBIN.matcher(stmt)).matches()) {
			return getBinary(m.group(1), m.group(2), m.group(3).trim());
		} else if ((m = P_SETBIN.matcher(stmt)).matches()) {
			return setBinary(m.group(1), m.group(2).trim());
		} else if ((m = P_DELBIN.matcher(stmt)).matches()) {
			BinaryStore.delete(getDatabase(m.group(2)), m.group(1));
			return message("已删除二进制内容：" + m.group(1));
		} else if ((m = P_SEQ.matcher(stmt)).matches()) {
			return sequence(m.group(1));
		}
		throw new SQLException("无法识别的语句：" + stmt);
	}

	private static JSONObject message(String msg) throws JSONException {
		return new JSONObject().put("returncode", 1).put("returnmsg", msg);
	}

	// ------------------------------------------------------------ 库、表

	private MongoCollection<Document> collection(String ns) throws SQLException {
		String db = dbName(ns);
		String tb = tableName(ns);
		if (db.length() == 0 || tb.length() == 0) {
			throw new SQLException("表名应写成 库.表：" + ns);
		}
		return getDatabase(db).getCollection(tb);
	}

	static String dbName(String ns) {
		int idx = ns.indexOf('.');
		return (idx < 0 ? ns : ns.substring(0, idx)).trim();
	}

	static String tableName(String ns) {
		int idx = ns.indexOf('.');
		return idx < 0 ? "" : ns.substring(idx + 1).trim();
	}

	/** 表的全文索引字段（由 create index … (字段:fulltext) 建立） */
	public List<String> getFullTextFields(String ns) {
		List<String> fields = fullTextFields.get(ns);
		if (fields == null) {
			fields = new ArrayList<String>();
			try {
				for (Document idx : collection(ns).listIndexes()) {
					for (String key : ((Document) idx.get("key")).keySet()) {
						if (key.startsWith(FULLTEXT + ".")) {
							fields.add(key.substring(FULLTEXT.length() + 1));
						}
					}
				}
			} catch (Exception ex) {
				log.debug("读取索引失败：" + ns + " " + ex.getMessage());
				return fields;
			}
			fullTextFields.put(ns, fields);
		}
		return fields;
	}

	/**
	 * 为表的全文索引字段补上全文文本（还没有文本的记录）：字段是文本时即其本身，是二进制标识时为库中内容的文字，
	 * 是对象或数组时为其中各值。返回处理的记录数。由全文索引线程调用。
	 */
	public int indexFullText(String ns) throws Exception {
		MongoCollection<Document> coll = collection(ns);
		MongoDatabase db = getDatabase(dbName(ns));
		int n = 0;
		for (String field : getFullTextFields(ns)) {
			String ftpath = FULLTEXT + "." + field;
			List<Document> todo = coll.find(new Document(ftpath, new Document("$exists", false)))
					.into(new ArrayList<Document>());
			for (Document d : todo) {
				StringBuilder sb = new StringBuilder();
				for (Object v : SQLParser.resolve(d, field)) {
					fullText(db, v, sb);
				}
				coll.updateOne(new Document("_id", d.get("_id")), new Document("$set", new Document(ftpath, sb.toString().trim())));
				n++;
			}
		}
		return n;
	}

	private static void fullText(MongoDatabase db, Object v, StringBuilder sb) {
		String id = BinaryStore.idOf(v);
		if (id != null) {
			byte[] b = BinaryStore.bytes(db, id);
			if (b != null) {
				sb.append(decodeText(b)).append(' ');
			}
		} else if (v instanceof Map) {
			for (Object o : ((Map<?, ?>) v).values()) {
				fullText(db, o, sb);
			}
		} else if (v instanceof List) {
			for (Object o : (List<?>) v) {
				fullText(db, o, sb);
			}
		} else if (v instanceof String) {
			sb.append(v).append(' ');
		}
	}

	/** 文本文件的文字（UTF-8，不是时按GB18030）；含0字节的二进制文件没有文字 */
	static String decodeText(byte[] b) {
		for (byte x : b) {
			if (x == 0) {
				return "";
			}
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(b)).toString();
		} catch (java.nio.charset.CharacterCodingException ex) {
			return new String(b, java.nio.charset.Charset.forName("GB18030"));
		}
	}

	/** 改动了有全文索引的表：去掉旧的全文文本并让全文线程重建 */
	private void fullTextChanged(String ns, MongoCollection<Document> coll, Document filter) {
		if (!getFullTextFields(ns).isEmpty()) {
			coll.updateMany(filter, new Document("$unset", new Document(FULLTEXT, "")));
			FullTextThread.getInstance().index(ns);
		}
	}

	private JSONObject drop(boolean table, String name) throws Exception {
		if (table) {
			collection(name).drop();
			fullTextFields.remove(name);
			return message("已删除表：" + name);
		}
		getDatabase(name).drop();
		fullTextFields.clear();
		return message("已删除数据库：" + name);
	}

	private JSONObject createIndex(String name, String ns, String spec) throws Exception {
		MongoCollection<Document> coll = collection(ns);
		Document keys = new Document();
		List<String> full = new ArrayList<String>();
		for (String item : spec.split(",")) {
			String[] kv = item.trim().split("\\s*:\\s*");
			String field = SQLParser.path(kv[0].trim());
			String type = kv.length > 1 ? kv[1].trim() : "1";
			if (type.equalsIgnoreCase("fulltext")) {
				full.add(field);
			} else {
				keys.put(field, type.equals("-1") ? -1 : 1);
			}
		}
		if (!keys.isEmpty()) {
			coll.createIndex(keys, new IndexOptions().name(name));
		}
		for (String field : full) {
			coll.createIndex(new Document(FULLTEXT + "." + field, 1),
					new IndexOptions().name(keys.isEmpty() && full.size() == 1 ? name : name + "_" + field));
		}
		if (!full.isEmpty()) {
			fullTextFields.remove(ns);
			FullTextThread.getInstance().index(ns);
		}
		return message("已建立索引：" + name);
	}

	private JSONObject dbStatus() throws Exception {
		JSONObject all = new JSONObject();
		MongoClient c = client();
		for (String db : c.listDatabaseNames()) {
			if (db.equals("admin") || db.equals("local") || db.equals("config")) {
				continue;
			}
			MongoDatabase database = c.getDatabase(db);
			JSONObject dbinfo = new JSONObject();
			dbinfo.put("status", toJSON(database.runCommand(new Document("dbStats", 1)), false));
			JSONObject colls = new JSONObject();
			for (String coll : database.listCollectionNames()) {
				JSONObject status;
				try {
					status = toJSON(database.runCommand(new Document("collStats", coll)), false);
				} catch (Exception ex) {
					status = new JSONObject();
				}
				status.put("ns", db + "." + coll);
				if (!status.has("count")) {
					status.put("count", database.getCollection(coll).countDocuments());
				}
				colls.put(coll, status);
			}
			dbinfo.put("collection", colls);
			all.put(db, dbinfo);
		}
		return all;
	}

	private JSONObject sequence(String name) throws Exception {
		String db = dbName(name);
		String key = tableName(name);
		Document d = getDatabase(db).getCollection(SEQUENCE).findOneAndUpdate(new Document("_id", key),
				new Document("$inc", new Document("seq", 1L)),
				new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
		return message(String.valueOf(((Number) d.get("seq")).longValue()));
	}

	// ------------------------------------------------------------ 查询

	private JSONObject select(String stmt, Integer page, Integer perPage) throws Exception {
		Tokens ts = new Tokens(SQLParser.tokenize(stmt));
		ts.expect("select");
		List<String> fields = new ArrayList<String>();
		boolean count = false;
		do {
			String f = ts.next().text;
			if (ts.accept(SQLParser.LPAREN)) {
				if (!f.equalsIgnoreCase("count")) {
					throw new SQLException("不支持的函数：" + f);
				}
				ts.next();
				ts.expect(SQLParser.RPAREN, ")");
				count = true;
			} else {
				fields.add(f);
			}
		} while (ts.accept(SQLParser.COMMA));
		ts.expect("from");
		String ns = ts.field();
		Cond where = null;
		if (ts.accept("where")) {
			where = SQLParser.parseCondition(ts);
		}
		String group = null;
		if (ts.accept("group")) {
			ts.expect("by");
			group = SQLParser.path(ts.field());
		}
		List<String> order = new ArrayList<String>();
		List<Boolean> desc = new ArrayList<Boolean>();
		if (ts.accept("order")) {
			ts.expect("by");
			do {
				order.add(SQLParser.path(ts.field()));
				desc.add(ts.accept("desc"));
				ts.accept("asc");
			} while (ts.accept(SQLParser.COMMA));
		}
		if (ts.more()) {
			throw new SQLException("无法识别的语句结尾：" + ts.rest());
		}

		MongoCollection<Document> coll = collection(ns);
		List<String> ft = getFullTextFields(ns);
		int pg = (page == null || page < 1) ? 1 : page;
		int pp = (perPage == null || perPage < 0) ? 0 : perPage;
		JSONObject ret = new JSONObject();
		List<Document> rows;
		int total;
		if (where == null && group == null && order.isEmpty()) {
			total = (int) coll.countDocuments();
			if (count) {
				rows = Collections.singletonList(new Document("count", total));
				return page(ret, rows, total, total, ns);
			}
			FindIterable<Document> it = coll.find();
			if (pp > 0) {
				it = it.skip((pg - 1) * pp).limit(pp);
			}
			rows = it.into(new ArrayList<Document>());
		} else {
			Document filter = where == null ? null : where.pushdown(ft);
			rows = new ArrayList<Document>();
			for (Document d : filter == null ? coll.find() : coll.find(filter)) {
				if (where == null || where.test(d, ft)) {
					rows.add(d);
				}
			}
			if (group != null) {
				rows = group(rows, group, fields, count);
			} else if (count) {
				total = rows.size();
				rows = Collections.singletonList(new Document("count", total));
				return page(ret, rows, total, total, ns);
			}
			if (!order.isEmpty()) {
				final List<String> o = order;
				final List<Boolean> ds = desc;
				Collections.sort(rows, (a, b) -> {
					for (int i = 0; i < o.size(); i++) {
						int c = SQLParser.order(SQLParser.first(a, o.get(i)), SQLParser.first(b, o.get(i)));
						if (c != 0) {
							return ds.get(i) ? -c : c;
						}
					}
					return 0;
				});
			}
			total = rows.size();
			if (pp > 0) {
				int from = Math.min((pg - 1) * pp, total);
				rows = rows.subList(from, Math.min(from + pp, total));
			}
		}
		if (group == null && !(fields.size() == 1 && fields.get(0).equals("*"))) {
			List<Document> projected = new ArrayList<Document>();
			for (Document d : rows) {
				projected.add(project(d, fields));
			}
			rows = projected;
		}
		return page(ret, rows, total, rows.size(), ns);
	}

	private JSONObject page(JSONObject ret, List<Document> rows, int total, int size, String ns) throws Exception {
		JSONArray records = new JSONArray();
		boolean fetch = fetchFile.equals("true");
		MongoDatabase db = fetch ? getDatabase(dbName(ns)) : null;
		for (Document d : rows) {
			if (fetch) {
				BinaryStore.fetchAll(db, d);
			}
			records.put(toJSON(d, true));
		}
		ret.put("returncode", 1);
		ret.put("total", total);
		ret.put("size", size);
		ret.put("result", records);
		return ret;
	}

	/** 按字段分组：每组一行，含分组字段、所列字段的值和计数count */
	private static List<Document> group(List<Document> rows, String group, List<String> fields, boolean count) {
		Map<String, List<Document>> groups = new LinkedHashMap<String, List<Document>>();
		for (Document d : rows) {
			Object v = SQLParser.first(d, group);
			String key = v == null ? "\u0000" : v.getClass().getName() + ":" + SQLParser.text(v);
			List<Document> g = groups.get(key);
			if (g == null) {
				g = new ArrayList<Document>();
				groups.put(key, g);
			}
			g.add(d);
		}
		List<Document> out = new ArrayList<Document>();
		for (List<Document> g : groups.values()) {
			Document row = new Document();
			setPath(row, group, SQLParser.first(g.get(0), group));
			for (String f : fields) {
				if (!f.equals("*")) {
					String p = SQLParser.path(f);
					setPath(row, p, SQLParser.first(g.get(0), p));
				}
			}
			row.put("count", g.size());
			out.add(row);
		}
		return out;
	}

	/** 只留下id和所列字段 */
	private static Document project(Document d, List<String> fields) {
		Document out = new Document("_id", d.get("_id"));
		for (String f : fields) {
			String p = SQLParser.path(f);
			List<Object> vals = SQLParser.resolve(d, p);
			if (!vals.isEmpty()) {
				setPath(out, p, vals.get(0));
			}
		}
		return out;
	}

	private static void setPath(Document d, String path, Object value) {
		String[] parts = path.split("\\.");
		Document cur = d;
		for (int i = 0; i < parts.length - 1; i++) {
			Object o = cur.get(parts[i]);
			if (!(o instanceof Document)) {
				o = new Document();
				cur.put(parts[i], o);
			}
			cur = (Document) o;
		}
		cur.put(parts[parts.length - 1], value);
	}

	// ------------------------------------------------------------ 修改、删除、保存

	/** 找出符合条件的记录的_id；没有条件时为null（全部） */
	private List<Object> matchIds(MongoCollection<Document> coll, Cond where, List<String> ft) {
		List<Object> ids = new ArrayList<Object>();
		Document filter = where.pushdown(ft);
		for (Document d : filter == null ? coll.find() : coll.find(filter)) {
			if (where.test(d, ft)) {
				ids.add(d.get("_id"));
			}
		}
		return ids;
	}

	/** 语句余下的 where 条件所选记录的过滤；没有条件时为全部 */
	private Document whereFilter(Tokens ts, String ns, MongoCollection<Document> coll) throws Exception {
		Cond where = null;
		if (ts.accept("where")) {
			where = SQLParser.parseCondition(ts);
		}
		if (ts.more()) {
			throw new SQLException("无法识别的语句结尾：" + ts.rest());
		}
		if (where == null) {
			return new Document();
		}
		return new Document("_id", new Document("$in", matchIds(coll, where, getFullTextFields(ns))));
	}

	private synchronized JSONObject update(String stmt) throws Exception {
		Tokens ts = new Tokens(SQLParser.tokenize(stmt));
		ts.expect("update");
		String ns = ts.field();
		ts.expect("set");
		Document sets = new Document();
		do {
			String f = SQLParser.path(ts.field());
			Token op = ts.next();
			if (!op.text.equals("=")) {
				throw new SQLException("此处应为 =：" + op.text);
			}
			sets.put(f, ts.value());
		} while (ts.accept(SQLParser.COMMA));
		MongoCollection<Document> coll = collection(ns);
		Document filter = whereFilter(ts, ns, coll);
		long n = 0;
		for (Document d : coll.find(filter)) {
			for (Map.Entry<String, Object> e : sets.entrySet()) {
				setPath(d, e.getKey().split("\\."), 0, e.getValue());
			}
			n += coll.replaceOne(new Document("_id", d.get("_id")), d).getMatchedCount();
		}
		fullTextChanged(ns, coll, filter);
		return message("修改了" + n + "条记录").put("size", n);
	}

	private JSONObject delete(String stmt) throws Exception {
		Tokens ts = new Tokens(SQLParser.tokenize(stmt));
		ts.expect("delete");
		ts.expect("from");
		String ns = ts.field();
		MongoCollection<Document> coll = collection(ns);
		Document filter = whereFilter(ts, ns, coll);
		DeleteResult r = coll.deleteMany(filter);
		return message("删除了" + r.getDeletedCount() + "条记录").put("size", r.getDeletedCount());
	}

	private JSONObject saveOne(String ns, JSONObject obj) throws Exception {
		MongoCollection<Document> coll = collection(ns);
		Document d = toDocument(obj);
		BinaryStore.storeAll(getDatabase(dbName(ns)), d);
		Object id = d.remove("_id");
		if (id == null || id.toString().length() == 0) {
			id = new com.dordenia.platform.json.ObjectId().toStringMongod();
			giveIds(d);
			d.put("_id", id);
			coll.insertOne(d);
		} else {
			id = id.toString();
			Document filter = new Document("_id", id);
			if (ObjectId.isValid((String) id) && coll.countDocuments(filter) == 0) {
				Document oid = new Document("_id", new ObjectId((String) id));
				if (coll.countDocuments(oid) > 0) {
					filter = oid;
				}
			}
			if (d.isEmpty()) {
				// 只有id的记录：删除该记录
				coll.deleteOne(filter);
			} else synchronized (this) { // 读旧值、合并、写回之间不让别的保存或修改插进来，免得它写入的元素被这里的旧值盖掉
				Document old = coll.find(filter).first();
				Document sets = new Document();
				for (Map.Entry<String, Object> e : d.entrySet()) {
					sets.put(e.getKey(), merge(old == null ? null : old.get(e.getKey()), e.getValue()));
				}
				Document upd = new Document("$set", sets);
				if (!getFullTextFields(ns).isEmpty()) {
					upd.put("$unset", new Document(FULLTEXT, ""));
				}
				coll.updateOne(filter, upd, new UpdateOptions().upsert(true));
			}
		}
		if (!getFullTextFields(ns).isEmpty()) {
			FullTextThread.getInstance().index(ns);
		}
		return new JSONObject().put("id", id);
	}

	/** 数组中没有id的对象元素给出新id */
	private static void giveIds(Object v) {
		if (v instanceof Document) {
			for (Object x : ((Document) v).values()) {
				giveIds(x);
			}
		} else if (v instanceof List) {
			for (Object x : (List<?>) v) {
				if (x instanceof Document && !((Document) x).containsKey("id")) {
					((Document) x).put("id", new com.dordenia.platform.json.ObjectId().toStringMongod());
				}
				giveIds(x);
			}
		}
	}

	/**
	 * 保存时合并旧值：对象按字段合并；对象数组按元素id合并，只有id的元素表示删除该元素，
	 * 新元素追加并给出id；其它值直接替换
	 */
	private static Object merge(Object old, Object val) {
		if (val instanceof Document && old instanceof Document) {
			Document r = new Document((Document) old);
			for (Map.Entry<String, Object> e : ((Document) val).entrySet()) {
				r.put(e.getKey(), merge(r.get(e.getKey()), e.getValue()));
			}
			return r;
		}
		boolean byId = false;
		if (val instanceof List && old instanceof List) {
			for (Object x : (List<?>) val) {
				byId |= x instanceof Document && ((Document) x).containsKey("id");
			}
		}
		if (!byId) {
			giveIds(val);
			return val;
		}
		List<Object> r = new ArrayList<Object>((List<?>) old);
		for (Object x : (List<?>) val) {
			Object eid = x instanceof Document ? ((Document) x).get("id") : null;
			int idx = -1;
			for (int i = 0; eid != null && i < r.size(); i++) {
				if (r.get(i) instanceof Document && eid.equals(((Document) r.get(i)).get("id"))) {
					idx = i;
					break;
				}
			}
			if (eid != null && ((Document) x).size() == 1) {
				if (idx >= 0) {
					r.remove(idx);
				}
			} else if (idx >= 0) {
				r.set(idx, merge(r.get(idx), x));
			} else {
				giveIds(x);
				if (x instanceof Document && eid == null) {
					((Document) x).put("id", new com.dordenia.platform.json.ObjectId().toStringMongod());
				}
				r.add(x);
			}
		}
		return r;
	}

	/** 按路径设置字段值，路径经过数组时设置数组的每个对象元素（a->b） */
	private static void setPath(Object target, String[] parts, int i, Object val) {
		if (target instanceof List) {
			for (Object x : (List<?>) target) {
				setPath(x, parts, i, val);
			}
		} else if (target instanceof Document) {
			Document d = (Document) target;
			if (i == parts.length - 1) {
				d.put(parts[i], val);
			} else {
				Object next = d.get(parts[i]);
				if (next == null) {
					next = new Document();
					d.put(parts[i], next);
				}
				setPath(next, parts, i + 1, val);
			}
		}
	}

	// ------------------------------------------------------------ 二进制

	private JSONObject getBinary(String fileid, String db, String target) throws Exception {
		MongoDatabase database = getDatabase(db);
		JSONObject ret = new JSONObject();
		if (target.equalsIgnoreCase("cache")) {
			if (!BinaryStore.toCache(database, fileid)) {
				throw new SQLException("库" + db + "中没有二进制内容：" + fileid);
			}
			ret.put("filename", fileid);
		} else {
			BinaryStore.toFile(database, fileid, target);
			ret.put("filename", target);
		}
		return ret;
	}

	private JSONObject setBinary(String db, String file) throws Exception {
		File f = new File(file);
		if (!f.isFile()) {
			throw new SQLException("文件不存在：" + file);
		}
		String id = new com.dordenia.platform.json.ObjectId().toStringMongod();
		try (InputStream in = new FileInputStream(f)) {
			BinaryStore.store(getDatabase(db), id, f.getName(), in);
		}
		return new JSONObject().put("result", id);
	}

	// ------------------------------------------------------------ 导出、导入

	private void progress(int percent, String msg) {
		ServiceCallBack cb = callBack;
		if (cb != null) {
			try {
				JSONObject e = new JSONObject();
				e.put("returncode", percent);
				e.put("returnmsg", msg);
				cb.callback(e);
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}

	/** export to 目录 from 库.* | 库.表：每个表写成 目录/库/表.json，每行一条记录（MongoDB扩展JSON，保留类型） */
	private JSONObject exportTo(String dir, String from) throws Exception {
		String db = dbName(from);
		String tb = tableName(from);
		MongoDatabase database = getDatabase(db);
		List<String> tables = new ArrayList<String>();
		if (tb.equals("*") || tb.length() == 0) {
			database.listCollectionNames().into(tables);
		} else {
			tables.add(tb);
		}
		File out = new File(dir, db);
		out.mkdirs();
		JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();
		long records = 0;
		for (int i = 0; i < tables.size(); i++) {
			String table = tables.get(i);
			long n = 0;
			try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(out, table + ".json")), StandardCharsets.UTF_8))) {
				for (Document d : database.getCollection(table).find()) {
					w.write(d.toJson(settings));
					w.write('\n');
					n++;
				}
			}
			records += n;
			progress((i + 1) * 100 / tables.size(), "导出 " + db + "." + table + "：" + n + "条记录");
		}
		String msg = "导出 " + from + " 到 " + out.getPath() + "：" + tables.size() + "个表，" + records + "条记录";
		progress(100, msg);
		return message(msg);
	}

	/** import to 库 from 目录：目录中每个 表.json 导入同名的表（同id的记录被替换） */
	private JSONObject importTo(String db, String dir) throws Exception {
		File in = new File(dir);
		File[] files = in.listFiles((d, name) -> name.endsWith(".json"));
		if (files == null) {
			throw new SQLException("目录不存在：" + dir);
		}
		java.util.Arrays.sort(files);
		MongoDatabase database = getDatabase(db);
		long records = 0;
		for (int i = 0; i < files.length; i++) {
			String table = files[i].getName().substring(0, files[i].getName().length() - 5);
			MongoCollection<Document> coll = database.getCollection(table);
			long n = 0;
			try (BufferedReader r = new BufferedReader(
					new InputStreamReader(new FileInputStream(files[i]), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					if (line.trim().length() == 0) {
						continue;
					}
					Document d = Document.parse(line);
					Object id = d.get("_id");
					if (id == null) {
						coll.insertOne(d);
					} else {
						coll.replaceOne(new Document("_id", id), d, new com.mongodb.client.model.ReplaceOptions().upsert(true));
					}
					n++;
				}
			}
			records += n;
			progress((i + 1) * 100 / files.length, "导入 " + db + "." + table + "：" + n + "条记录");
		}
		fullTextFields.clear();
		String msg = "从 " + dir + " 导入 " + db + "：" + files.length + "个表，" + records + "条记录";
		progress(100, msg);
		return message(msg);
	}

	// ------------------------------------------------------------ JSON与BSON

	/** JSONObject换成MongoDB记录，id为_id */
	static Document toDocument(JSONObject obj) {
		Document d = new Document();
		for (Map.Entry<String, Object> e : obj.getMap().entrySet()) {
			d.put(e.getKey().equals("id") ? "_id" : e.getKey(), toBson(e.getValue()));
		}
		return d;
	}

	private static Object toBson(Object v) {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof JSONObject) {
			Document d = new Document();
			for (Map.Entry<String, Object> e : ((JSONObject) v).getMap().entrySet()) {
				d.put(e.getKey(), toBson(e.getValue()));
			}
			return d;
		}
		if (v instanceof JSONArray) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : ((JSONArray) v).getList()) {
				l.add(toBson(o));
			}
			return l;
		}
		if (v instanceof Map) {
			return toBson(new JSONObject((Map<?, ?>) v));
		}
		if (v instanceof Collection) {
			return toBson(new JSONArray((Collection<?>) v));
		}
		if (v instanceof Float) {
			return Double.valueOf(((Float) v).doubleValue());
		}
		if (v instanceof Short || v instanceof Byte) {
			return Integer.valueOf(((Number) v).intValue());
		}
		if (v instanceof java.math.BigDecimal || v instanceof java.math.BigInteger) {
			return Double.valueOf(((Number) v).doubleValue());
		}
		if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Date
				|| v instanceof byte[]) {
			return v;
		}
		if (v instanceof Character || v instanceof Enum) {
			return v.toString();
		}
		return v.toString();
	}

	/** MongoDB记录换成JSONObject；top时_id为id（文本），并去掉全文索引文本 */
	static JSONObject toJSON(Document d, boolean top) throws JSONException {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, Object> e : d.entrySet()) {
			String key = e.getKey();
			if (top && key.equals(FULLTEXT)) {
				continue;
			}
			if (top && key.equals("_id")) {
				key = "id";
			}
			Object v = fromBson(e.getValue());
			if (v != null) {
				o.put(key, top && key.equals("id") ? v.toString() : v);
			}
		}
		return o;
	}

	private static Object fromBson(Object v) throws JSONException {
		if (v instanceof Document) {
			return toJSON((Document) v, false);
		}
		if (v instanceof List) {
			JSONArray a = new JSONArray();
			for (Object o : (List<?>) v) {
				Object c = fromBson(o);
				a.put(c == null ? JSONObject.NULL : c);
			}
			return a;
		}
		if (v instanceof Binary) {
			return ((Binary) v).getData();
		}
		if (v instanceof ObjectId) {
			return ((ObjectId) v).toHexString();
		}
		if (v instanceof Decimal128) {
			return Double.valueOf(((Decimal128) v).bigDecimalValue().doubleValue());
		}
		if (v instanceof BsonString) {
			return ((BsonString) v).getValue();
		}
		return v;
	}
}
