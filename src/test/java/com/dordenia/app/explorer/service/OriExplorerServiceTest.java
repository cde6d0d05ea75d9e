/*
 * Drives the explorer's bus service end to end on an in-memory database, with the PIPS services
 * behind it. startServices starts the database once and constructs OriExplorerService. Every job
 * then goes through call, which packs alternating keys and values into a JSONObject and executes
 * "OriExplorerService.<method>". The jobs share what the service keeps between calls: the user
 * registered and logged in by job 1, that user's current period, and the snippets filed under
 * PATH. Their @Order therefore matters, and later jobs count on what earlier ones left, such as
 * the restored snippet from job 2. Events captures listener callbacks so a job can check exactly
 * which event types a run of calls emits. stopServer waits for the named background thread, logs
 * the user out and shuts the database down.
 */
package com.dordenia.app.explorer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.UserProfile;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.data.service.SQLService;
import com.dordenia.pips.service.PipsTestBase;
import com.dordenia.pips.service.PIPTPService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import de.bwaldvogel.mongo.MongoServer;

/**
 * The explorer's bus service on an in-memory database, with the PIPS services behind it.
 * One user registers and logs in once; the jobs run in order on that user's current period.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OriExplorerServiceTest {

	/**
	 * Life-content node that every job files its snippets under; the default path and the node
	 * look-ups in job 2 are checked against it.
	 */
	static final String PATH = "生活内容-一般信息-一般备忘杂记";

	static MongoServer server;
	/**
	 * Set by userRegister in job 1 and compared with what lookUserInfos and userLogin return.
	 */
	static String uid;

	@BeforeAll
	static void startServices() throws Exception {
		server = PipsTestBase.startDatabase();
		// The instance is not kept; the test only needs it constructed before the first
		// Service.execute on "OriExplorerService.*".
		new OriExplorerService();
	}

	/** Lets the background work of this user end before its database goes, as other tests share the services. */
	@AfterAll
	static void stopServer() throws Exception {
		// Joins every live thread with this name from a snapshot of all threads, so its pending
		// work ends before logout and shutdown; if none is running, nothing waits.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("SemanticPercnodeUpdatetimeThread")) {
				t.join();
			}
		}
		// Logs out through the service before the database stops, since the call itself still
		// needs the database.
		call("userLogout", "lname", "zhang");
		server.shutdownNow();
	}

	/**
	 * keyValues must alternate String key and value. An odd count throws
	 * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException. Example:
	 * call("userLogin", "lname", "zhang", "pwd", "mima1") builds {lname: zhang, pwd: mima1} and
	 * runs OriExplorerService.userLogin.
	 */
	static Object call(String method, Object... keyValues) throws Exception {
		JSONObject request = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			request.put((String) keyValues[i], keyValues[i + 1]);
		}
		return Service.execute("OriExplorerService." + method, request, true);
	}

	/**
	 * Unchecked: the result must be a JSONArray or a ClassCastException follows, and the element
	 * type T is only what the caller assumes.
	 */
	static <T> List<T> list(Object result) {
		return ((JSONArray) result).getList();
	}

	/**
	 * Records each event in the order the service delivers it; jobs add it only around the calls
	 * whose events they count.
	 */
	static class Events implements ExplorerListener {
		List<ExplorerEvent> got = new ArrayList<ExplorerEvent>();

		public void explorerStateChanged(ExplorerEvent ee) {
			got.add(ee);
		}
	}

	// Job 1: register, look up, log in, change the user; list, switch and update the periods.
	@Test
	@Order(1)
	void usersAndPeriods() throws Exception {
		// Registers with the "dordenia" template, which job 3 later expects among the template
		// names.
		uid = (String) call("userRegister", "lname", "zhang", "uname", "张三", "pwd", "mima1", "roleid", "", "istpl", "dordenia");
		assertNotNull(uid);

		PipsUser user = (PipsUser) call("lookUserInfos", "lname", "zhang", "status", 0);
		assertEquals(uid, user.getUid());
		assertEquals("张三", user.getUsername());

		// A successful login returns the same uid the registration gave.
		assertEquals(uid, call("userLogin", "lname", "zhang", "pwd", "mima1"));

		// The password is changed on the looked-up object and saved; the logout and two logins
		// below prove it was stored, because the old password must now fail and the new one must
		// succeed.
		user.setUsername("张三丰");
		user.setPassword("mima2");
		call("updateUserInfo", "PipsUser", user);
		assertEquals("张三丰", ((PipsUser) call("lookUserInfos", "lname", "zhang", "status", 0)).getUsername());
		call("userLogout", "lname", "zhang");
		assertThrows(Exception.class, () -> call("userLogin", "lname", "zhang", "pwd", "mima1"));
		assertEquals(uid, call("userLogin", "lname", "zhang", "pwd", "mima2"));

		// A new user starts with exactly one period, and it is the current one.
		List<TimePeriod> periods = list(call("getAllTimeperiods"));
		assertEquals(1, periods.size());
		TimePeriod current = periods.get(0);
		assertTrue(current.isCurrent());

		// The listener is registered only around the switch, so exactly one event is expected.
		// Switching to the already current period still fires TIMEPERIOD_SWITCH carrying the
		// period name.
		Events events = new Events();
		call("addExplorerListener", "ExplorerListener", events);
		assertEquals(Boolean.TRUE, call("timeperiodSwitch", "name", current.getName()));
		call("removeExplorerListener", "ExplorerListener", events);
		assertEquals(1, events.got.size());
		assertEquals(ExplorerEvent.TIMEPERIOD_SWITCH, events.got.get(0).getEventType());
		assertEquals(current.getName(), events.got.get(0).getParams().get("name"));

		// A profile set on the period survives updateTimeperiod and comes back from a fresh
		// getAllTimeperiods.
		UserProfile profile = new UserProfile();
		profile.setCity("北京");
		current.setProfile(profile);
		assertEquals(Boolean.TRUE, call("updateTimeperiod", "timeperiod", current));
		assertEquals("北京", ((TimePeriod) list(call("getAllTimeperiods")).get(0)).getProfile().getCity());
	}

	// Job 2: a snippet's life from init to restore, with the look-ups the editor makes.
	@Test
	@Order(2)
	void infoSnippets() throws Exception {
		// Between add and remove, the exact list below shows that only create, update and delete
		// emit events here. The rejected duplicate create, the look-ups and the restore add none.
		Events events = new Events();
		call("addExplorerListener", "ExplorerListener", events);
		// Taken before any change, so the node's update time checked at the end must be no earlier
		// than this.
		Date start = new Date();

		InfoSnippet is = (InfoSnippet) call("initInfoSnippet", "percname", PATH);
		assertEquals(PATH, is.getPercpath());
		// The title key depends on the snippet's template, so it is looked up instead of
		// hard-coded.
		String titleKey = InfoSnippetHelper.getLocalTitleKey(is.getIstemplate());
		is.getMainstruct().put(titleKey, "买菜清单");
		String isid = (String) call("createInfoSnippet", "infosnippet", is);
		assertNotNull(isid);
		// A second create with the same title must throw, leaving one snippet.
		assertThrows(Exception.class, () -> call("createInfoSnippet", "infosnippet", is), "同名片段不能重复创建");

		InfoSnippet stored = (InfoSnippet) call("getInfoSnippet", "isid", isid, "tpid", "", "fetchfile", false);
		assertEquals("买菜清单", InfoSnippetHelper.getLocalTitleByInfo(stored));
		// The category property is filled in by the service from the path; the snippet never set
		// it.
		assertEquals("信息类别-备忘杂记-一般备忘杂记", stored.getProperty().get("infocat"));
		stored.getMainstruct().put(titleKey, "周末买菜清单");
		assertEquals(isid, call("updateInfoSnippet", "infosnippet", stored));

		List<IsView> views = list(call("lookISLists", "tpid", "", "condition", "", "pageNumber", 1, "nPerPage", 10));
		assertEquals(1, views.size());
		assertEquals("周末买菜清单", views.get(0).get("localtitle"));
		List<InfoSnippet> found = list(call("lookInfosnippets", "tpid", "", "fieldlists", "", "condition", ""));
		assertEquals(isid, found.get(0).getId());

		// With isTrueDel false the snippet drops out of the lists but can still be restored, which
		// the next two calls show: the count goes to zero, then back to one.
		assertEquals(Boolean.TRUE, call("deleteInfoSnippet", "isid", isid, "isTrueDel", false));
		assertTrue(list(call("lookISLists", "tpid", "", "condition", "", "pageNumber", 1, "nPerPage", 10)).isEmpty());
		call("restoreInfoSnippet", "isid", isid);
		assertEquals(1, list(call("lookISLists", "tpid", "", "condition", "", "pageNumber", 1, "nPerPage", 10)).size());

		call("removeExplorerListener", "ExplorerListener", events);
		assertEquals(List.of(ExplorerEvent.INFOSNIPPET_CREATE, ExplorerEvent.INFOSNIPPET_UPDATE, ExplorerEvent.INFOSNIPPET_DELETE),
				events.got.stream().map(ExplorerEvent::getEventType).toList());

		// After the restore, the node's first page of ten holds exactly this one snippet.
		Percnode node = (Percnode) call("getPercNode", "tpid", "", "percname", PATH, "hasISList", true, "pageNumber", 1, "nPerPage", 10);
		assertEquals(1, node.getIsList().size());
		assertEquals(PATH + "-一般备忘杂记", call("getDefaultPercPath"));
		// the category shortcut's node lists the life node, with the time of its last change
		Percnode memo = (Percnode) call("getPercNode", "tpid", "", "percname", "信息类别-备忘杂记", "hasISList", false, "pageNumber", 0, "nPerPage", 0);
		// get() throws NoSuchElementException if the shortcut node has no config named PATH.
		Nodeconfig life = memo.getConfigs().stream().filter(c -> PATH.equals(c.getName())).findFirst().get();
		assertTrue(!life.getUpdatedTime().before(start));

		// Deleting the label by the same name, period and path returns the id that saving it gave.
		String labelId = (String) call("saveUserLabel", "name", "购物", "tpid", "", "tname", PATH);
		assertNotNull(labelId);
		assertEquals(labelId, call("deleteUserLabel", "name", "购物", "tpid", "", "tname", PATH));
	}

	// The search and the look-ups behind the editor's word hints find a new snippet by its title.
	@Test
	@Order(3)
	void searchAndAnnotationLookups() throws Exception {
		// Job 2's snippet is still there after its restore, so this new one gets a distinct title,
		// and the search below must return only it.
		InfoSnippet is = (InfoSnippet) call("initInfoSnippet", "percname", PATH);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "春游计划");
		String isid = (String) call("createInfoSnippet", "infosnippet", is);

		List<IsView> found = list(call("searchInfoSnippets", "keyword", "春游", "type", "localtitle", "annopattern", "", "usepattern", "",
				"pageNumber", 1, "nPerPage", 10, "tpid", ""));
		assertEquals(List.of(isid), found.stream().map(IsView::getId).toList());
		List<AssociationWord> words = list(call("fetchAssociateWords", "val", "春游", "name", "", "tpid", "", "pageNumber", 1, "nPerPage", 10));
		assertEquals("春游计划", words.get(0).getVal());
		// the format annotates the title; the global-info engine files it a moment later
		List<GlobalAnnotation> annos = null;
		// Polls up to 100 times at 100 ms, about ten seconds, and stops as soon as a page is
		// non-empty. If none ever is, get(0) below fails the job.
		for (int i = 0; i < 100 && (annos == null || annos.isEmpty()); i++) {
			Thread.sleep(100);
			annos = list(call("lookGlobalAnnotations", "val", "春游计划", "condition", "", "tpid", "", "pageNumber", 1, "nPerPage", 10));
		}
		assertEquals(isid, annos.get(0).getIsid());
	}

	// Job 3: templates, structure parameters, backup with task polling, path usage, thumbnails.
	@Test
	@Order(4)
	void structureTemplatesUpkeep() throws Exception {
		// Every structure parameter for the current period is expected to have type 2.
		List<PercstrucParam> params = list(call("lookPIPSStructureParam", "tpid", ""));
		assertTrue(params.stream().allMatch(p -> p.getType() == 2));

		// The backup runs as a system task. The loop polls it every 100 ms, up to 100 times, until
		// its status is 3, the value asserted after the loop.
		String taskid = (String) call("pipsBackup", "tpids", "", "filename", "target/explorer-backup.ori");
		TaskData task = null;
		for (int i = 0; i < 100 && (task == null || task.getStatus() != 3); i++) {
			Thread.sleep(100);
			task = (TaskData) call("getSystemTasks", "taskid", taskid);
		}
		assertEquals(3, task.getStatus());

		PathUsageRecord record = new PathUsageRecord();
		record.setPath(PATH);
		record.setPathType("life");
		record.setFirstUseTime(new Date());
		record.setLastUseTime(new Date());
		record.setUsageCount(2);
		// The record id comes back from create and must match the one found by path.
		String recordId = (String) call("createPathUsageRecord", "record", record);
		// Conditions are passed as query text; the path is quoted inside it.
		List<PathUsageRecord> records = list(call("queryPathUsageRecord", "condition", "path = '" + PATH + "'"));
		assertEquals(recordId, records.get(0).getId());
		assertEquals(2, records.get(0).getUsageCount());
		// Updating with a usage count of 0 is expected to throw.
		record.setUsageCount(0);
		assertThrows(Exception.class, () -> call("updatePathUsageRecord", "record", record));
		assertEquals(Boolean.TRUE, call("deletePathUsageRecord", "condition", "id = '" + recordId + "'"));
		// An empty condition returns every record, so after the delete none may remain.
		assertTrue(list(call("queryPathUsageRecord", "condition", "")).isEmpty());

		// the seeded templates, and one exported from this period and saved back, which has no version or description
		JSONObject file = new JSONObject().put("filename", "target/explorer-template.xml");
		// Export and save are called on PIPTPService directly, not through call. Saving the
		// exported file adds a template named after the login and the period id, as the expected
		// set shows.
		Service.execute("PIPTPService.exportPIPSTemplate", file, true);
		Service.execute("PIPTPService.savePIPSTemplate", file, true);
		TimePeriod current = (TimePeriod) list(call("getAllTimeperiods")).get(0);
		List<PipsTemplate> templates = list(call("lookPIPSTemplates", "name", ""));
		// Seven seeded names plus the saved one make eight. A set is compared, so order does not
		// count.
		assertEquals(Set.of("dordenia", "workwithchild", "workwithoutchild", "studentwithchild", "studentwithoutchild", "otherwithchild",
				"otherwithoutchild", "zhang_" + current.getTpid()), templates.stream().map(PipsTemplate::getName).collect(Collectors.toSet()));
	}

	// Only the thumbnails asked for come back, whether from the table or from the cache.
	@Test
	@Order(5)
	void thumbnailsComeBackOnlyForTheSnippetsAskedFor() throws Exception {
		JSONObject row = new JSONObject();
		// Rows go straight into the thumb_image table through SQLService's DAO, bypassing the
		// explorer service. The row object is replaced after each save so the second row carries
		// none of the first one's fields.
		for (String isid : new String[]{"is-a", "is-b"}) {
			row.put("isid", isid);
			row.put("image", new byte[]{1, 2, 3});
			SQLService.getDao().save("dordenia_explorer.thumb_image", row);
			row = new JSONObject();
		}
		// Both rows exist, yet only "is-a" may come back. The second, identical query repeats the
		// check for the result the service serves from its cache.
		List<ThumbImage> first = list(call("queryThumbImage", "isid", "is-a"));
		assertEquals(List.of("is-a"), first.stream().map(ThumbImage::getIsid).toList());
		List<ThumbImage> cached = list(call("queryThumbImage", "isid", "is-a"));
		assertEquals(List.of("is-a"), cached.stream().map(ThumbImage::getIsid).toList());
	}

	// Job 4: the dictionary look-up, version repairs, and closing the current period.
	@Test
	@Order(6)
	void remainingMethods() throws Exception {
		Datadict dict = (Datadict) call("lookDatadicts", "name", "性别");
		// The dictionary items are compared in order.
		assertEquals(List.of("男", "女"), dict.getDictItems().stream().map(DatadictItem::getValue).toList());

		// The repair call is expected to return true for this version string.
		assertEquals(Boolean.TRUE, call("handleWrongData", "DORDENIA_VESION_NO", "1.6.088_Release_20170306"));

		TimePeriod current = (TimePeriod) list(call("getAllTimeperiods")).get(0);
		// Closing the current period leaves two periods, of which exactly one is current.
		assertEquals(Boolean.TRUE, call("closeTimeperiod", "timeperiod", current));
		List<TimePeriod> periods = list(call("getAllTimeperiods"));
		assertEquals(2, periods.size());
		assertEquals(1, periods.stream().filter(TimePeriod::isCurrent).count());
	}
}
