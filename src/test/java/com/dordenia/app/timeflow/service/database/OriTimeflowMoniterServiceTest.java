/*
 * Runs the time flow service's bus methods against an in-memory MongoDB and checks what they
 * store. startDb points the SQLService DAO at the server's port, then constructs the service and
 * fetches the TimeFlowDBProxy instance. The tests call insertCalendar or handleOldData by name
 * through Service.execute and read cards, reminder records, card relations and stored objects back
 * through that proxy. All tests share one database, and their lookups by id or isid use fresh
 * ObjectIds.
 */
package com.dordenia.app.timeflow.service.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.data.service.SQLService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.Utils;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * 时间流服务：能力引擎经总线调用insertCalendar保存待办、纪念日的时间卡片和提醒记录，handleOldData迁移旧数据
 */
class OriTimeflowMoniterServiceTest {

	static MongoServer server;
	static TimeFlowDBProxy db;

	@BeforeAll
	static void startDb() throws Exception {
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = server.bind();
		// Points the DAO at the in-memory server's ephemeral port, chosen by bind, before the
		// service and proxy are created.
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
		// The instance is not kept; the tests reach the service only by name through
		// Service.execute.
		new OriTimeflowMoniterService();
		db = TimeFlowDBProxy.getInstance();
	}

	@AfterAll
	static void stopDb() {
		server.shutdownNow();
	}

	/**
	 * Shifts the current moment by n days, keeps the time of day and clears only the milliseconds,
	 * so days(1) is this moment tomorrow at .000.
	 */
	static Date days(int n) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, n);
		return c.getTime();
	}

	static JSONObject calendar(String id, String isid, int type, String otype, Date stime, Date etime, String infocat, String title, Integer before, int timelen) throws Exception {
		JSONObject data = new JSONObject();
		data.put("inhertitle", title);
		data.put("localtitle", title);
		data.put("infocat", infocat);
		if (before != null) {
			data.put("beforetimelen", before);
		}
		JSONObject req = new JSONObject();
		req.put("id", id);
		req.put("uid", "u1");
		req.put("isid", isid);
		req.put("tpid", "tp1");
		req.put("type", type);
		req.put("otype", otype);
		req.put("timelen", timelen);
		if (stime != null) {
			req.put("stime", stime);
		}
		if (etime != null) {
			req.put("etime", etime);
		}
		req.put("data", data);
		return req;
	}

	@Test
	void todoIsInsertedUpdatedAndDeletedWithItsReminder() throws Exception {
		String id = new ObjectId().toStringMongod();
		String isid = new ObjectId().toStringMongod();
		Date start = days(1);
		// Insert returns the object id, and with beforetimelen 15 the single reminder starts 15 ×
		// 60000 = 900000 ms before the card's start.
		Object ret = Service.execute("TimeflowMoniterService.insertCalendar",
				calendar(id, isid, 2, "insert", start, days(3), "信息类别-待办事宜-工作待办事宜", "交报告", 15, 0), true);
		assertEquals(id, ret);
		List<TimeFlowIS> cards = db.getTimeFlowISByISID(isid);
		assertEquals(1, cards.size());
		assertEquals(start, cards.get(0).getSTARTTIME());
		assertEquals("交报告", cards.get(0).getTITLE());
		List<NotifyRecord> records = db.queryNotifyRecords("pipsid='" + id + "'");
		assertEquals(1, records.size());
		assertEquals(start.getTime() - 15 * 60000L, records.get(0).getStime().getTime());

		// The same id with otype update changes the card and reminder in place: there is still one
		// of each, the title is new and the reminder moves to 30 minutes before the start.
		Service.execute("TimeflowMoniterService.insertCalendar",
				calendar(id, isid, 2, "update", start, days(3), "信息类别-待办事宜-工作待办事宜", "交周报", 30, 0), true);
		cards = db.getTimeFlowISByISID(isid);
		assertEquals(1, cards.size());
		assertEquals("交周报", cards.get(0).getTITLE());
		records = db.queryNotifyRecords("pipsid='" + id + "'");
		assertEquals(1, records.size());
		assertEquals(start.getTime() - 30 * 60000L, records.get(0).getStime().getTime());

		// After delete, the card, reminder and stored object lookups each give null rather than an
		// empty list.
		Service.execute("TimeflowMoniterService.insertCalendar",
				calendar(id, isid, 2, "delete", start, days(3), "信息类别-待办事宜-工作待办事宜", "交周报", 30, 0), true);
		assertNull(db.getTimeFlowISByISID(isid));
		assertNull(db.queryNotifyRecords("pipsid='" + id + "'"));
		assertNull(db.getPIPSObjectByID(id));
	}

	// 读回的时间流对象保有信息源及其后的提醒时长、地址标签（提醒弹出、编辑、手机更新都读它）
	@Test
	void aStoredObjectReadsBackWithItsSource() throws Exception {
		String id = new ObjectId().toStringMongod();
		JSONObject req = calendar(id, new ObjectId().toStringMongod(), 2, "insert", days(8), days(9), "信息类别-待办事宜-工作待办事宜", "交报告", 15, 0);
		req.getJSONObject("data").put("aftertimelen", 5);
		req.getJSONObject("data").put("labeladdress", "会议室");
		// The nested source and its srcData map are checked after the round trip, along with the
		// after-lead and the address label.
		req.getJSONObject("data").put("source", new JSONObject("{srcId:'s1',srcChannel:'手机',srcType:0,srcData:{isPastAnchor:false}}"));
		Service.execute("TimeflowMoniterService.insertCalendar", req, true);
		PIPSObject.PIPSObjData data = db.getPIPSObjectByID(id).getPIPSObjData();
		assertEquals("s1", data.getSource().getSrcId());
		assertEquals(false, data.getSource().getSrcData().get("isPastAnchor"));
		assertEquals(15, data.getBeforetimelen());
		assertEquals(5, data.getAftertimelen());
		assertEquals("会议室", data.getLabeladdress());
	}

	@Test
	void anniversaryKeepsAMainCardAndAddsOneCardPerYear() throws Exception {
		String id = new ObjectId().toStringMongod();
		String isid = new ObjectId().toStringMongod();
		String infocat = "信息类别-备忘杂记-结婚纪念日";
		Date day = days(-10);
		Service.execute("TimeflowMoniterService.insertCalendar", calendar(id, isid, 1, "insert", day, null, infocat, "结婚纪念", null, 0), true);
		List<TimeFlowIS> cards = db.getTimeFlowISByISID(isid);
		assertEquals(1, cards.size());
		assertTrue(cards.get(0).isMainCard());
		String mainId = cards.get(0).getID();

		Calendar next = Calendar.getInstance();
		next.setTime(day);
		next.add(Calendar.YEAR, 1);
		// A second insert for the same isid one year later, with timelen 400, adds a yearly card
		// and keeps the first one as the main card.
		Service.execute("TimeflowMoniterService.insertCalendar", calendar(id, isid, 1, "insert", next.getTime(), null, infocat, "结婚纪念", null, 400), true);
		cards = db.getTimeFlowISByISID(isid);
		assertEquals(2, cards.size());
		// Yearly cards take the main card's id plus a six-digit sequence, 000001 for the first one
		// after the main card.
		assertTrue(db.getTimeFlowISByID(mainId + "000001") != null);
		TimeCardRelation rel = db.getTimeCardRelationByISID(isid).get(0);
		assertEquals(mainId, rel.getTimecardid());
		assertEquals(2, rel.getCount());
		// Date.getYear counts years from 1900, so recentYear is compared in that form.
		assertEquals(next.getTime().getYear(), rel.getRecentYear());
	}

	/**
	 * A category under 物品资料 gets no time flow card, so the isid lookup returns null.
	 */
	@Test
	void filedCategoriesAreNotOnTheTimeFlow() throws Exception {
		String isid = new ObjectId().toStringMongod();
		Service.execute("TimeflowMoniterService.insertCalendar",
				calendar("x1", isid, 2, "insert", days(1), null, "信息类别-物品资料-物品", "发票", null, 0), true);
		assertNull(db.getTimeFlowISByISID(isid));
	}

	/**
	 * Three cards for one isid are written straight through the proxy with no relation, one per
	 * year for three years in a row. Calendar months are 0-based, so month 4 is May, and
	 * handleOldData then has to group the cards.
	 */
	@Test
	void oldAnniversariesGetAMainCardAndYearlyIds() throws Exception {
		String isid = new ObjectId().toStringMongod();
		Calendar c = Calendar.getInstance();
		c.set(2014, 4, 1, 0, 0, 0);
		for (int y = 0; y < 3; y++) {
			TimeFlowIS card = new TimeFlowIS("tp1", isid, 1, c.getTime(), null);
			card.setInfocat("信息类别-备忘杂记-生日纪念日");
			db.addTimeFlowIS(card);
			c.add(Calendar.YEAR, 1);
		}
		JSONObject req = new JSONObject();
		req.put("DORDENIA_VESION_NO", "1.6.088_Release_20170306");
		// handleOldData gives back the version string it was passed.
		assertEquals("1.6.088_Release_20170306", Service.execute("TimeflowMoniterService.handleOldData", req, true));

		TimeCardRelation rel = db.getTimeCardRelationByISID(isid).get(0);
		assertEquals(3, rel.getCount());
		TimeFlowIS main = db.getTimeFlowISByID(rel.getTimecardid()).get(0);
		assertTrue(main.isMainCard());
		// The earliest card becomes the main card: getYear 114 is 2014, and the next two years get
		// the suffixes 000001 (115) and 000002 (116).
		assertEquals(114, main.getSTARTTIME().getYear());
		assertEquals(115, db.getTimeFlowISByID(rel.getTimecardid() + "000001").get(0).getSTARTTIME().getYear());
		assertEquals(116, db.getTimeFlowISByID(rel.getTimecardid() + "000002").get(0).getSTARTTIME().getYear());
		assertEquals(3, db.getTimeFlowISByISID(isid).size());
	}

	/**
	 * The first meeting starts in 10 minutes with a 30-minute lead, so its reminder began 20
	 * minutes ago. The second starts five days out minus 30 minutes, which is still ahead, so the
	 * poll condition matches only the first.
	 */
	@Test
	void onlyRemindersWhoseWindowHoldsNowAreDue() throws Exception {
		String due = new ObjectId().toStringMongod();
		String later = new ObjectId().toStringMongod();
		Date in10min = new Date(System.currentTimeMillis() + 600000L);
		Service.execute("TimeflowMoniterService.insertCalendar",
				calendar(due, new ObjectId().toStringMongod(), 3, "insert", in10min, days(7), "信息类别-通知通告-会议通知", "例会", 30, 0), true);
		Service.execute("TimeflowMoniterService.insertCalendar",
				calendar(later, new ObjectId().toStringMongod(), 3, "insert", days(5), days(6), "信息类别-通知通告-会议通知", "年会", 30, 0), true);
		// 提醒引擎每次轮询用的条件
		String now = Utils.getSDF().format(new Date());
		// Not filtered by id, so the count of 1 also covers reminders left behind by the other
		// tests' inserts.
		List<NotifyRecord> list = db.queryNotifyRecords("notified=false and stime before '" + now + "' and etime after '" + now + "'");
		assertEquals(1, list.size());
		assertEquals(due, list.get(0).getPipsID());
	}

	/**
	 * With stime sent as JSON null, the card takes the expiry as both its start and its end.
	 */
	@Test
	void todoWithOnlyAnExpiryGetsItsExpiryCard() throws Exception {
		String isid = new ObjectId().toStringMongod();
		Date expiry = new Date(days(1).getTime() + 1234000L);
		JSONObject req = calendar(new ObjectId().toStringMongod(), isid, 2, "insert", null, expiry, "信息类别-待办事宜-一般待办事宜", "续签合同", null, 3);
		// 能力引擎对没有的时间给JSON null
		req.put("stime", JSONObject.NULL);
		Service.execute("TimeflowMoniterService.insertCalendar", req, true);
		List<TimeFlowIS> cards = db.getTimeFlowISByISID(isid);
		assertEquals(1, cards.size());
		assertEquals(expiry, cards.get(0).getSTARTTIME());
		assertEquals(expiry, cards.get(0).getENDTIME());
	}

	// 待办去掉到期前的提醒后，那条提醒记录从库中删掉，不再到时弹出
	@Test
	void aReminderTakenOffATodoIsDeleted() throws Exception {
		String id = new ObjectId().toStringMongod();
		String isid = new ObjectId().toStringMongod();
		Date start = days(2);
		JSONObject req = calendar(id, isid, 2, "insert", start, days(3), "信息类别-待办事宜-工作待办事宜", "交报告", 15, 0);
		req.getJSONObject("data").put("aftertimelen", 5);
		Service.execute("TimeflowMoniterService.insertCalendar", req, true);
		// beforetimelen 15 and aftertimelen 5 give two reminder records for the object.
		assertEquals(2, db.queryNotifyRecords(SQLService.bind("pipsid=?", id)).size());

		// The update sends beforetimelen 30 and no aftertimelen, so only one record remains, at
		// the start minus 30 minutes.
		Service.execute("TimeflowMoniterService.insertCalendar",
				calendar(id, isid, 2, "update", start, days(3), "信息类别-待办事宜-工作待办事宜", "交报告", 30, 0), true);
		List<NotifyRecord> records = db.queryNotifyRecords(SQLService.bind("pipsid=?", id));
		assertEquals(1, records.size());
		assertEquals(start.getTime() - 30 * 60000L, records.get(0).getStime().getTime());
	}
}
