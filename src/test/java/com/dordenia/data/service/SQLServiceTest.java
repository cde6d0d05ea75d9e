/*
 * Checks the SQL dialect of SQLService end to end against one in-memory MongoDB-protocol server
 * bound before all tests. The tests cover where clauses, binding, literals, ordering, grouping and
 * paging, partial and merging saves, nested updates, scripts, export and import, binary files,
 * sequences, status, drops, full-text search and ObjectId imports. Each test writes to its own
 * database, t1 to t13, so tests share the server without seeing each other's records. The execute
 * reply holds a returncode and a result array with one entry per statement; the helpers assert
 * returncode 1 and unwrap the first entry.
 */
package com.dordenia.data.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.platform.bus.ServiceCallBack;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.BinaryObject;
import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.file.FileExchange;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

class SQLServiceTest {

	static MongoServer server;
	/**
	 * One DAO instance serves every test, so set statements and callbacks stay in force until
	 * changed back.
	 */
	static SQLService dao = SQLService.getDao();

	@BeforeAll
	static void start() throws Exception {
		server = new MongoServer(new MemoryBackend());
		int port = server.bind().getPort();
		ok(dao.execute("set host = 127.0.0.1:" + port));
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	static JSONObject ok(JSONObject ret) throws Exception {
		assertEquals(1, ret.getInt("returncode"), ret.toString());
		return ret;
	}

	/** 第一条语句的结果 */
	static JSONObject first(String sql) throws Exception {
		return ok(dao.execute(sql)).getJSONArray("result").getJSONObject(0);
	}

	/** 查询结果中各记录的字段值，按返回顺序 */
	static List<String> col(String sql, String field) throws Exception {
		List<String> out = new ArrayList<String>();
		JSONArray rows = first(sql).getJSONArray("result");
		for (int i = 0; i < rows.length(); i++) {
			out.add(rows.getJSONObject(i).optString(field));
		}
		return out;
	}

	static void people(String ns) throws Exception {
		JSONArray arr = new JSONArray();
		// p3 has no status, p4's name holds an apostrophe and two people share age 25; the where,
		// bind, order and update tests below rely on these differences.
		arr.put(new JSONObject("{id:'p1', name:'张三', age:30, status:'normal', property:{inhertitle:'人员-朋友', emailbox:{work:'zs@a.com'}}}"));
		arr.put(new JSONObject("{id:'p2', name:'李四', age:25, status:'deleted', property:{inhertitle:'人员-同事'}}"));
		arr.put(new JSONObject("{id:'p3', name:'王五', age:40, property:{inhertitle:'人员-朋友', emailbox:{home:'ww@b.com'}}}"));
		arr.put(new JSONObject("{id:'p4', name:\"O'Neil\", age:25, status:'normal', property:{inhertitle:'人员-亲属'}}"));
		ok(dao.save(ns, arr));
	}

	@Test
	void whereAndOrBracketsInLikeNullDotted() throws Exception {
		people("t1.person");
		assertEquals(List.of("p1", "p4"), col("select * from t1.person where status = 'normal' order by id", "id"));
		// A missing field counts as null: only p3 lacks status, and != null gives the other three.
		assertEquals(List.of("p3"), col("select * from t1.person where status = null", "id"));
		assertEquals(List.of("p1", "p2", "p4"), col("select * from t1.person where status != null order by id", "id"));
		assertEquals(List.of("p1", "p3"), col("select * from t1.person where property.inhertitle like '%朋友' order by id", "id"));
		assertEquals(List.of("p2", "p4"), col("select * from t1.person where id in ('p2','p4','px') order by id", "id"));
		// Brackets change the result: age 25 gives p2 and p4, the name gives p1, and the outer
		// condition drops the deleted p2, leaving p1 and p4. In the next query the or stands
		// outside, so p2 stays.
		assertEquals(List.of("p1", "p4"),
				col("select * from t1.person where (age = 25 or name like '张%') and status != 'deleted' order by id", "id"));
		assertEquals(List.of("p1", "p2", "p4"),
				col("select * from t1.person where age = 25 or (name like '张%' and status != 'deleted') order by id", "id"));
		// like 在对象字段上匹配其中的值
		assertEquals(List.of("p3"), col("select * from t1.person where property.emailbox like '%ww@b%'", "id"));
		assertEquals(List.of("p4"), col("select * from t1.person where name = 'O''Neil'", "id"));
		assertEquals(List.of("p2", "p3"), col("select * from t1.person where not (status = 'normal') order by id", "id"));
	}

	/** 引号外的?依次换成值：文本中的单引号、长整数、集合；引号内的?不动 */
	@Test
	void bindWritesValuesAsLiterals() throws Exception {
		people("t12.person");
		// p4 matches the first branch through the bound O'Neil and 25 while the quoted ? is left
		// alone; p1 and p3 match the bound list.
		assertEquals(List.of("p1", "p3", "p4"), col(SQLService.bind("select * from t12.person where name = ? and age = ? and name != '?'"
				+ " or id in (?) order by id", "O'Neil", 25, List.of("p1", "p3")), "id"));
		// A long is written with an L suffix and null as the bare word null.
		assertEquals("size = 5000000000L and x = null", SQLService.bind("size = ? and x = ?", 5000000000L, null));
	}

	@Test
	void longAndUnquotedDateLiterals() throws Exception {
		JSONObject rec = new JSONObject();
		rec.put("id", "d1");
		// 5000000000 exceeds the int range, so it is stored as a long and matched with the
		// 5000000000L literal.
		rec.put("size", 5000000000L);
		rec.put("when", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse("2023-05-06 07:08:09.123"));
		ok(dao.save("t2.msg", rec));
		// An unquoted date-time matches to the millisecond, so .124 finds nothing; Date('…') and a
		// date-only literal bound a whole day.
		assertEquals(List.of("d1"), col("select * from t2.msg where size = 5000000000L and when = 2023-05-06 07:08:09.123", "id"));
		assertEquals(List.of("d1"), col("select * from t2.msg where when >= Date('2023-05-06 00:00:00') and when < 2023-05-07", "id"));
		assertEquals(List.of(), col("select * from t2.msg where when = 2023-05-06 07:08:09.124", "id"));
	}

	@Test
	void orderByGroupByCountAndFieldLists() throws Exception {
		people("t3.person");
		// Ties on age 25 fall back to id, giving p2 before p4 after p3 (40) and p1 (30).
		assertEquals(List.of("p3", "p1", "p2", "p4"), col("select * from t3.person order by age desc, id", "id"));
		// Ages 25, 30 and 40 form three groups; ordering by count desc puts age 25, with two
		// people, first.
		JSONArray groups = first("select age,count(age) from t3.person group by age order by count desc").getJSONArray("result");
		assertEquals(3, groups.length());
		assertEquals(25, groups.getJSONObject(0).getInt("age"));
		assertEquals(2, groups.getJSONObject(0).getInt("count"));
		// count(*) reports the two matches, p1 and p3, as both size and total.
		JSONObject cnt = first("select count(*) from t3.person where property.inhertitle like '%朋友%'");
		assertEquals(2, cnt.getInt("size"));
		assertEquals(2, cnt.getInt("total"));
		JSONObject row = first("select name,property.inhertitle from t3.person where id = 'p1'").getJSONArray("result").getJSONObject(0);
		// A field list keeps id plus the asked fields, and a dotted field comes back nested under
		// its parent.
		assertEquals("{\"id\":\"p1\",\"name\":\"张三\",\"property\":{\"inhertitle\":\"人员-朋友\"}}", row.toString());
	}

	@Test
	void pagingGivesTotalAndPageSize() throws Exception {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < 25; i++) {
			arr.put(new JSONObject().put("n", i));
		}
		ok(dao.save("t4.num", arr));
		// Page 3 at 10 per page over 25 records holds n 20 to 24, giving size 5 and total 25. A
		// page size of 0 returns all 25 records.
		JSONObject p3 = ok(dao.execute("select * from t4.num order by n", 3, 10)).getJSONArray("result").getJSONObject(0);
		assertEquals(25, p3.getInt("total"));
		assertEquals(5, p3.getInt("size"));
		assertEquals(20, p3.getJSONArray("result").getJSONObject(0).getInt("n"));
		JSONObject all = ok(dao.execute("select * from t4.num", 2, 0)).getJSONArray("result").getJSONObject(0);
		assertEquals(25, all.getInt("size"));
		JSONObject p2 = ok(dao.execute("select * from t4.num", 2, 10)).getJSONArray("result").getJSONObject(0);
		assertEquals(25, p2.getInt("total"));
		assertEquals(10, p2.getInt("size"));
	}

	@Test
	void saveWritesOnlyGivenFields() throws Exception {
		// A save without id gets a generated 24-character id; a later save with that id and only
		// val changes val and leaves name and extra as they were.
		JSONObject ret = ok(dao.save("t5.cfg", new JSONObject("{name:'a', val:1, extra:{x:1}}")));
		String id = ret.getJSONArray("result").getJSONObject(0).getString("id");
		assertEquals(24, id.length());
		ok(dao.save("t5.cfg", new JSONObject().put("id", id).put("val", 2)));
		JSONObject rec = first("select * from t5.cfg where id = '" + id + "'").getJSONArray("result").getJSONObject(0);
		assertEquals("a", rec.getString("name"));
		assertEquals(2, rec.getInt("val"));
		assertEquals(1, rec.getJSONObject("extra").getInt("x"));
	}

	@Test
	void saveMergesArrayElementsByIdAndAnIdAloneDeletes() throws Exception {
		String id = ok(dao.save("t5.node", new JSONObject("{islist:[{name:'a'},{name:'b'}]}")))
				.getJSONArray("result").getJSONObject(0).getString("id");
		JSONArray list = first("select * from t5.node where id = '" + id + "'").getJSONArray("result").getJSONObject(0).getJSONArray("islist");
		String a = list.getJSONObject(0).getString("id");
		String b = list.getJSONObject(1).getString("id");
		// Element a with a title is merged into the stored a, element b given only its id is
		// removed, and an element without id is added with a new 24-character id, leaving two.
		ok(dao.save("t5.node", new JSONObject().put("id", id).put("islist",
				new JSONArray().put(new JSONObject().put("id", a).put("title", "x")).put(new JSONObject().put("id", b)).put(new JSONObject().put("name", "c")))));
		list = first("select * from t5.node where id = '" + id + "'").getJSONArray("result").getJSONObject(0).getJSONArray("islist");
		assertEquals(2, list.length());
		assertEquals("a", list.getJSONObject(0).getString("name"));
		assertEquals("x", list.getJSONObject(0).getString("title"));
		assertEquals(24, list.getJSONObject(1).getString("id").length());
		// A save that carries nothing but the id deletes the whole record.
		ok(dao.save("t5.node", new JSONObject().put("id", id)));
		assertEquals(0, first("select * from t5.node where id = '" + id + "'").getInt("total"));
	}

	@Test
	void updateSetsNestedFieldsWithArrow() throws Exception {
		people("t6.person");
		// The arrow creates the nested relationval.status field, while the dotted set adds access
		// beside the existing inhertitle; size counts the two people aged 25.
		JSONObject r = first("update t6.person set relationval->status = true, property.access = false where age = 25");
		assertEquals(2, r.getInt("size"));
		assertEquals(List.of("p2", "p4"), col("select * from t6.person where relationval.status = true order by id", "id"));
		JSONObject p2 = first("select * from t6.person where id='p2'").getJSONArray("result").getJSONObject(0);
		assertEquals("人员-同事", p2.getJSONObject("property").getString("inhertitle"));
		assertFalse(p2.getJSONObject("property").getBoolean("access"));
	}

	@Test
	void scriptRunsStatementsInOrderAndStopsAtError() throws Exception {
		// Two saves and the delete succeed, the bogus line fails with returncode -3 and the final
		// select never runs. So result holds three entries, and only y remains with its a;b value
		// intact.
		JSONObject ret = dao.execute("save t7.a {\"id\":\"x\",\"v\":1};\nsave t7.a {\"id\":\"y\",\"v\":\"a;b\"};\n"
				+ "-- 注释\ndelete from t7.a where v = 1;\nbogus statement;\nselect * from t7.a");
		assertEquals(-3, ret.getInt("returncode"));
		assertEquals(3, ret.getJSONArray("result").length());
		assertEquals(List.of("y"), col("select * from t7.a", "id"));
		assertEquals("a;b", first("select * from t7.a").getJSONArray("result").getJSONObject(0).getString("v"));
	}

	@Test
	void exportThenImportGivesSameRecords(@TempDir Path dir) throws Exception {
		people("t8.person");
		// A byte array and a long are included to check that their types survive the file round
		// trip.
		JSONObject rec = new JSONObject().put("id", "b1").put("data", new byte[] { 1, 2, 3 }).put("big", 7L);
		ok(dao.save("t8.bin", rec));
		List<String> events = new ArrayList<String>();
		// Progress events are gathered as code:message; the callback is cleared in finally because
		// the DAO is shared.
		dao.setCallBack(new ServiceCallBack() {
			@Override
			public boolean callback(Object e) {
				events.add(((JSONObject) e).optInt("returncode") + ":" + ((JSONObject) e).optString("returnmsg"));
				return true;
			}
		});
		try {
			first("export to " + dir + " from t8.*");
			first("import to t8copy from " + dir + File.separator + "t8");
		} finally {
			dao.setCallBack(null);
		}
		// The person table reports 50 or 100 depending on which of the two tables goes first; the
		// import sums 4 people and 1 binary record to 5.
		assertTrue(events.stream().anyMatch(s -> s.matches("(50|100):导出 t8.person：4条记录")), events.toString());
		assertTrue(events.get(events.size() - 1).matches("100:从 .* 导入 t8copy：2个表，5条记录"), events.toString());
		assertEquals(first("select * from t8.person order by id").getJSONArray("result").toString(),
				first("select * from t8copy.person order by id").getJSONArray("result").toString());
		JSONObject b = first("select * from t8copy.bin").getJSONArray("result").getJSONObject(0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) b.get("data"));
		assertEquals(Long.valueOf(7L), b.get("big"));
	}

	@Test
	void binaryGoesInAndOutThroughFileExchange(@TempDir Path dir) throws Exception {
		// The cached content's id is stored in dcontent, and saving takes the file out of the
		// FileExchange cache.
		byte[] fileid = BinaryObject.saveBinaryDataToCache("内容".getBytes("UTF-8"), "txt");
		ok(dao.save("t9.is", new JSONObject().put("id", "i1").put("mainstruct", new JSONObject().put("dcontent", fileid))));
		String id = new String(fileid);
		assertTrue(FileExchange.getInstance().getContextVariable(id, false) == null, "保存后移出缓存");

		// With fetchfile on, the select puts the file back into the cache under the same id; the
		// setting is turned off in finally so later tests are not affected.
		ok(dao.execute("set fetchfile = true"));
		try {
			first("select * from t9.is where id = 'i1'");
		} finally {
			ok(dao.execute("set fetchfile = false"));
		}
		StreamData sd = FileExchange.getInstance().getContextVariable(id);
		assertNotNull(sd);
		assertArrayEquals("内容".getBytes("UTF-8"), sd.getInputStream().readAllBytes());

		File target = dir.resolve("out.txt").toFile();
		// getbinary to a path writes the file and reports its name; setbinary stores it again
		// under a new id, whose 6 bytes are the two characters at 3 bytes each in UTF-8.
		assertEquals(target.getPath(), first("getbinary " + id + " from t9 to " + target).getString("filename"));
		assertEquals("内容", Files.readString(target.toPath()));

		String newid = first("setbinary  to t9 from " + target).getString("result");
		first("getbinary " + newid + " from t9 to cache");
		assertEquals(6, FileExchange.getInstance().getContextVariable(newid).getFileSize());
		first("delbinary  " + newid + " from t9");
		// After delbinary the same id can no longer be fetched, and execute returns -3.
		assertEquals(-3, dao.execute("getbinary " + newid + " from t9 to cache").getInt("returncode"));
	}

	@Test
	void sequenceDbStatusAndDrop() throws Exception {
		// Each sequence name counts on its own from 1: the second call on timeperiod gives 2,
		// while percnode.label starts at 1.
		assertEquals("1", first("getsequenceid t10.timeperiod").getString("returnmsg"));
		assertEquals("2", first("getsequenceid t10.timeperiod").getString("returnmsg"));
		assertEquals("1", first("getsequenceid t10.percnode.label").getString("returnmsg"));
		people("t10.person");
		// dbstatus is keyed by database and holds status plus each collection's ns and count, the
		// count given as a string.
		JSONObject st = first("get dbstatus").getJSONObject("t10");
		assertNotNull(st.getJSONObject("status"));
		JSONObject coll = st.getJSONObject("collection").getJSONObject("person");
		assertEquals("t10.person", coll.getString("ns"));
		assertEquals("4", coll.getString("count"));
		first("drop table t10.person");
		assertFalse(first("get dbstatus").getJSONObject("t10").getJSONObject("collection").has("person"));
		first("drop database t10");
		assertFalse(first("get dbstatus").has("t10"));
	}

	@Test
	void fullTextIndexMatchesWordsOfContent() throws Exception {
		// One content comes from a cached file and one is plain text; after the full-text index is
		// created, = on the field matches a word inside either.
		byte[] fileid = BinaryObject.saveBinaryDataToCache("会议纪要：讨论预算".getBytes("UTF-8"), "txt");
		ok(dao.save("t11.infosnippet", new JSONObject().put("id", "f1").put("mainstruct", new JSONObject().put("dcontent", fileid))));
		ok(dao.save("t11.infosnippet", new JSONObject().put("id", "f2").put("mainstruct", new JSONObject().put("dcontent", "出差报告"))));
		first("create index t11_infosnippet on t11.infosnippet (mainstruct.dcontent:fulltext)");
		// Polls every 100 ms for up to 10 seconds until both words find a record.
		long end = System.currentTimeMillis() + 10000;
		List<String> ids = List.of();
		List<String> ids2 = List.of();
		// 全文线程逐条补上全文文本：两条都补上之后再看
		while (System.currentTimeMillis() < end && (ids.size() < 1 || ids2.size() < 1)) {
			Thread.sleep(100);
			ids = col("select id from t11.infosnippet where mainstruct.dcontent = '预算'", "id");
			ids2 = col("select id from t11.infosnippet where mainstruct.dcontent = '报告'", "id");
		}
		assertEquals(List.of("f1"), ids);
		assertEquals(List.of("f2"), ids2);
		assertFalse(first("select * from t11.infosnippet where id='f1'").getJSONArray("result").getJSONObject(0).has("_fulltext"));
	}

	// MongoDB导出的记录（_id为ObjectId）导入后，按id查得到，按id保存改写它而不另插一条
	@Test
	void importedObjectIdRecordIsFoundAndSavedById(@TempDir Path dir) throws Exception {
		String oid = "5f1d7a2b3c4d5e6f7a8b9c0d";
		// A MongoDB export line whose _id is an $oid object; importing the folder creates table t
		// from the file name t.json.
		Files.writeString(dir.resolve("t.json"), "{\"_id\": {\"$oid\": \"" + oid + "\"}, \"name\": \"a\"}\n");
		first("import to t13 from " + dir);
		assertEquals(List.of(oid), col(SQLService.bind("select * from t13.t where id = ?", oid), "id"));
		// Saving by that id changes the imported record instead of adding one, so a single name b
		// is listed.
		ok(dao.save("t13.t", new JSONObject().put("id", oid).put("name", "b")));
		assertEquals(List.of("b"), col("select * from t13.t", "name"));
	}
}
