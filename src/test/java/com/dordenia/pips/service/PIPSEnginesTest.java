/*
 * Checks work that the services finish on engine threads after a snippet is created. This covers
 * relations between snippets with the same title or contact name, keeping a user-set relation next
 * to the automatic one, annotation counts with person nodes, and a rule action that calls a
 * calendar service. Each test logs in, creates snippets through PipsAccessService or
 * PipsAccessServiceTest.create, and then polls with PipsTestBase.waitFor for up to 30 seconds,
 * because the results appear only later. CalendarRecorder answers calls to the timeflow service
 * name and keeps their requests for the last test.
 */
package com.dordenia.pips.service;

import static com.dordenia.pips.service.PipsTestBase.req;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

/** 信息片段创建后由引擎线程异步完成的工作 */
class PIPSEnginesTest {

	@BeforeEach
	void setUp() throws Exception {
		PipsTestBase.login();
	}

	@Test
	void snippetsSharingATitleGetRelated() throws Exception {
		String a = PipsAccessServiceTest.create(PipsAccessServiceTest.DIARY, "同题关联测试", "");
		String b = PipsAccessServiceTest.create("生活内容-一般信息-一般随笔感想", "同题关联测试", "");
		// The relation must hold both ways, so each snippet's relation array has to mention the
		// other's id.
		assertTrue(PipsTestBase.waitFor(() -> relatedTo(a, b) && relatedTo(b, a), 30000));
	}

	@Test
	void snippetsSharingATitleWithAQuoteGetRelated() throws Exception {
		// A title containing an apostrophe must still produce the relation in both directions.
		String a = PipsAccessServiceTest.create(PipsAccessServiceTest.DIARY, "O'Brien来访", "");
		String b = PipsAccessServiceTest.create("生活内容-一般信息-一般随笔感想", "O'Brien来访", "");
		assertTrue(PipsTestBase.waitFor(() -> relatedTo(a, b) && relatedTo(b, a), 30000));
	}

	@Test
	void contactsSharingANameGetRelated() throws Exception {
		String node = "生活内容-一般信息-一般通讯录";
		// 编辑器存联系人时总带着所在地区（对象字段）
		String a = (String) Service.execute("PipsAccessService.createInfoSnippet", req("name", node, "mainstruct", req("protagonist", "同名联系人", "area", req("province", "北京", "city", "北京"))));
		String b = (String) Service.execute("PipsAccessService.createInfoSnippet", req("name", node, "mainstruct", req("protagonist", "同名联系人", "area", req("province", "上海", "city", "上海"))));
		assertTrue(PipsTestBase.waitFor(() -> relatedTo(a, b) && relatedTo(b, a), 30000));
	}

	@Test
	void relationSetByTheUserIsKeptBesideTheAutomaticOne() throws Exception {
		String a = PipsAccessServiceTest.create(PipsAccessServiceTest.DIARY, "自设关联甲", "");
		String b = PipsAccessServiceTest.create(PipsAccessServiceTest.DIARY, "自设关联乙", "");
		// Waits until the automatic relations exist for a, so that the update below has to keep
		// them beside the user-set one.
		assertTrue(PipsTestBase.waitFor(() -> relationvals(a) != null, 30000));
		// 与客户端改了标题、在“其他信息 › 自设”加了关联后确认时所发的一样
		JSONArray vals = new JSONArray();
		// The val field carries b's islist entry, which is the target of the user-set relation.
		vals.put(req("type", "用户自设", "val", PipsAccessServiceTest.islist(b), "vtype", "1", "status", false));
		Service.execute("PipsAccessService.updateInfoSnippet",
				req("id", a, "mainstruct", req("localtitle", "自设关联丙", "destpersonname", ""), "relationval", vals));
		assertTrue(PipsTestBase.waitFor(() -> {
			JSONArray rv = relationvals(a);
			// After the title change, both the same-title entry and the user-set entry must be
			// present, and a must still point to b.
			return rv != null && rv.getJSONObjectByKey("type", "相同标题") != null && rv.getJSONObjectByKey("type", "用户自设") != null
					&& relatedTo(a, b);
		}, 30000));
	}

	private static JSONArray relationvals(String id) throws Exception {
		// A snippet without a relationval array gives null, which the first poll above treats as
		// not yet processed.
		return ((JSONObject) Service.execute("PipsAccessService.getInfoSnippet", req("id", id))).optJSONArray("relationval");
	}

	private static boolean relatedTo(String id, String other) throws Exception {
		JSONObject is = (JSONObject) Service.execute("PipsAccessService.getInfoSnippet", req("id", id));
		JSONArray rel = is.optJSONArray("relation");
		// This is a substring check on the serialised array, so the other id counts wherever it
		// appears; a missing array means not related.
		return rel != null && rel.toString().contains(other);
	}

	@Test
	void annotationsAreCountedAndPersonBecomesASemanticNode() throws Exception {
		String id = PipsAccessServiceTest.create("生活内容-一般信息-一般事件记录", "会面记录", "赵六");
		assertTrue(PipsTestBase.waitFor(() -> {
			// With false as the last argument the whole reply comes back, so the test reads result
			// itself.
			JSONObject ret = (JSONObject) Service.execute("PipsAccessService.fetchAnnotations", req("val", "赵六", "name", "人物"), false);
			JSONArray rows = ret.optJSONArray("result");
			// One snippet naming the person must give exactly one annotation row, with a count of
			// 1.
			return rows != null && rows.length() == 1 && rows.getJSONObject(0).optInt("count") == 1;
		}, 30000));
		assertTrue(PipsTestBase.waitFor(() -> {
			JSONObject ret = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", "语义概念-人物-赵六", "hasISList", true), false);
			JSONObject node = ret.optJSONObject("result");
			// The person's semantic node must list the new snippet in its first islist.
			return node != null && node.getJSONArray("islists").getJSONObject(0).getJSONArray("islist").getJSONObjectByKey("id", id) != null;
		}, 30000));
	}

	/** 记录能力规则调用的日程服务替身 */
	public static class CalendarRecorder extends ServiceListenerBase {
		/**
		 * A copy-on-write list lets insertCalendar add entries on an engine thread while the test
		 * thread polls isEmpty and reads get(0).
		 */
		final List<JSONObject> calls = new CopyOnWriteArrayList<JSONObject>();

		public CalendarRecorder() {
			// Constructing the object registers it under the timeflow service name, so rule
			// actions reach this class.
			super("TimeflowMoniterService", "日程（测试）");
		}

		/**
		 * Keeps the request part of Info and answers with an id of cal-N, where N is the call
		 * count; the first call gets cal-1.
		 */
		public void insertCalendar(JSONObject RetPackage, JSONObject Info) throws Exception {
			calls.add((JSONObject) Info.get("request"));
			RetPackage.put("result", "cal-" + calls.size());
		}
	}

	@Test
	void abilityEngineCallsTheActionOfItsRule() throws Exception {
		CalendarRecorder calendar = new CalendarRecorder();
		// The engine is started after the recorder exists, so the first rule action already finds
		// it.
		Service.execute("PIPSManagerService.startAbilityEngine", req());
		// Start and end lie one and two hours ahead, with 3600000 ms per hour.
		Date start = new Date(System.currentTimeMillis() + 3600000L);
		Date end = new Date(System.currentTimeMillis() + 7200000L);
		String id = (String) Service.execute("PipsAccessService.createInfoSnippet", req("name", "生活内容-一般信息-一般待办事宜",
				"mainstruct", req("localtitle", "交报告", "destpersonname", "", "procstarttime", start, "procendtime", end)));
		assertTrue(PipsTestBase.waitFor(() -> !calendar.calls.isEmpty(), 30000));
		JSONObject call = calendar.calls.get(0);
		// The rule's call must carry the new snippet's id and the name of the to-do reminder.
		assertEquals(id, call.getString("isid"));
		assertEquals("待办事宜提醒", call.getString("name"));
	}
}
