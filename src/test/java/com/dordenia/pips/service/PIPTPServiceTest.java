/*
 * Exercises the time-period and template service through the platform service bus, acting on the
 * shared test user's current period. Requests are JSON objects built by req and sent by service
 * and method name with Service.execute. Where a trailing false is passed, the test reads a
 * JSONObject carrying result rows, a total or a returncode rather than a bare value. Backup and
 * recover return a task id at once and the tests poll lookSystemTasks until its status reads 3.
 * The database and user outlive each test, and several tests close the current period, so later
 * tests start from whichever period the last close opened.
 */
package com.dordenia.pips.service;

import static com.dordenia.pips.service.PipsTestBase.req;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SecurityUtils;

class PIPTPServiceTest {

	/**
	 * JUnit makes a fresh directory for each test and removes it afterwards; the export, backup
	 * and decrypted files live there.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		// login starts the database and services on first use and registers the user if absent, so
		// the tests can run in any order.
		PipsTestBase.login();
	}

	/**
	 * Callers read the matching templates from the "result" array of the returned object.
	 */
	private static JSONObject templates(String name) throws Exception {
		return (JSONObject) Service.execute("PIPTPService.lookPIPSTemplates", req("name", name), false);
	}

	@Test
	void seededTemplatesAreListed() throws Exception {
		// With no name filter every template is listed; the loop looks for each seeded name and
		// passes it as the assertion message, so a failure tells which one is missing.
		JSONArray all = ((JSONObject) Service.execute("PIPTPService.lookPIPSTemplates", req(), false)).getJSONArray("result");
		for (String name : new String[] {"dordenia", "workwithchild", "workwithoutchild", "studentwithchild",
				"studentwithoutchild", "otherwithchild", "otherwithoutchild"}) {
			assertNotNull(all.getJSONObjectByKey("name", name), name);
		}
	}

	@Test
	void exportedTemplateSavesBackAsNewTemplate() throws Exception {
		// The returned message must contain the target path; it is the only sign of success this
		// call gives.
		String file = dir.resolve("export.xml").toString();
		String msg = (String) Service.execute("PIPTPService.exportPIPSTemplate", req("filename", file));
		assertTrue(msg.contains(file));
		// Saving the exported file back creates a template named from the login name and the
		// current period's tpid, for example "tester_" followed by that tpid.
		Service.execute("PIPTPService.savePIPSTemplate", req("filename", file));
		String name = PipsTestBase.LNAME + "_" + PipsTestBase.currentTimeperiod().getString("tpid");
		JSONObject tpl = templates(name).getJSONArray("result").getJSONObject(0);
		// ctime comes back as a Date object, not as text, and the select statement and the named
		// value entry survive the export and save.
		assertTrue(tpl.get("ctime") instanceof java.util.Date);
		assertTrue(tpl.getString("select").startsWith("select percnode 生活内容("));
		assertNotNull(tpl.getJSONArray("vals").getJSONObjectByKey("name", "感知根-信息类别"));
	}

	@Test
	void updateAndSwitchTimeperiod() throws Exception {
		JSONObject tp = PipsTestBase.currentTimeperiod();
		// The description is read back through a fresh period lookup, so this checks what was
		// stored, not the request.
		Service.execute("PIPTPService.updateTimeperiod", req("tpid", tp.getString("tpid"), "desc", "测试阶段说明"));
		assertEquals("测试阶段说明", PipsTestBase.currentTimeperiod().getString("desc"));
		// The switch is made by the period's name and returns the record id ("id"), which differs
		// from the "tpid" used above.
		assertEquals(tp.getString("id"), Service.execute("PIPTPService.timeperiodSwitch", req("name", "当前阶段")));
	}

	@Test
	void closingThePeriodOpensANewCurrentOne() throws Exception {
		JSONObject tp = PipsTestBase.currentTimeperiod();
		// Closing takes a new name for the closed period; this lookTimeperiods call returns a bare
		// JSONArray because no false flag is passed.
		Service.execute("PIPTPService.closeTimeperiod", req("tpid", tp.getString("tpid"), "name", "已结束阶段"));
		JSONObject closed = ((JSONArray) Service.execute("PIPTPService.lookTimeperiods", req("name", "已结束阶段"))).getJSONObject(0);
		assertEquals(false, closed.getBoolean("current"));
		JSONObject cur = PipsTestBase.currentTimeperiod();
		// The new current period has its own tpid and points back to the closed one through
		// pretpid.
		assertNotEquals(tp.getString("tpid"), cur.getString("tpid"));
		assertEquals(tp.getString("tpid"), cur.getString("pretpid"));
		// the new period carries the structure of the closed one
		JSONObject node = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", "生活内容-一般信息-一般日记日志"));
		assertEquals("general", node.getString("istpl"));
	}

	@Test
	void aSecondConnectStatementKeepsTheLinksOfTheFirst() throws Exception {
		// Keeps the node's record id from the old period for the comparison below.
		JSONObject old = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", "生活内容-一般信息"));
		Service.execute("PIPTPService.closeTimeperiod", req("tpid", PipsTestBase.currentTimeperiod().getString("tpid"), "name", "上一阶段"));
		// Two connect statements joined by a semicolon and a newline; applying the second must not
		// drop the link made by the first, so the node's lastpnid still holds the old id.
		Service.execute("PIPSManagerService.updatePIPSStructureParam", req("name", "nodeconnect",
				"val", "connect percnode 生活内容(一般信息:true);\nconnect percnode 生活内容(个人空间:true)"));
		JSONObject node = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", "生活内容-一般信息"));
		assertEquals(old.getString("id"), node.optString("lastpnid"));
	}

	@Test
	void backupThenRecoverBringsSnippetsBack() throws Exception {
		JSONObject is = req("name", "生活内容-一般信息-一般日记日志", "mainstruct", req("localtitle", "备份测试", "destpersonname", ""));
		String isid = (String) Service.execute("PipsAccessService.createInfoSnippet", is);
		String file = dir.resolve("pips.ori").toString();
		// The backup runs as a system task; the test treats status 3 as finished and allows up to
		// 60 seconds before checking that the file exists.
		String taskid = (String) Service.execute("PIPTPService.pipsBackup", req("tpids", "", "filename", file));
		assertTrue(PipsTestBase.waitFor(() -> taskStatus(taskid) == 3, 60000));
		assertTrue(new File(file).isFile());

		// The first delete only marks the snippet deleted and the second removes it, so the title
		// count drops to zero.
		Service.execute("PipsAccessService.deleteInfoSnippet", req("id", isid));
		Service.execute("PipsAccessService.deleteInfoSnippet", req("id", isid));
		assertEquals(0, snippetsTitled("备份测试"));

		// Recovers from the same file, again as a task polled until status 3.
		String taskid2 = (String) Service.execute("PIPTPService.pipsRecover", req("tpids", "", "filename", file));
		assertTrue(PipsTestBase.waitFor(() -> taskStatus(taskid2) == 3, 60000));
		PipsTestBase.login();
		assertEquals(1, snippetsTitled("备份测试"));
		// the restored period (dates read back from the backup as text) opens normally
		assertEquals(2, UserWorkArea.getUserWorkArea().getPIPSStatus());
	}

	/**
	 * Reads the first row of the task lookup; optInt gives 0 when there is no status yet, so
	 * waitFor keeps polling.
	 */
	private static int taskStatus(String id) throws Exception {
		JSONArray rows = ((JSONObject) Service.execute("PIPSSysService.lookSystemTasks", req("id", id), false)).getJSONArray("result");
		return rows.getJSONObject(0).optInt("status");
	}

	/**
	 * Counts snippets through a condition on mainstruct.localtitle with the title in single
	 * quotes; a missing total reads as 0.
	 */
	private static int snippetsTitled(String title) throws Exception {
		JSONObject ret = (JSONObject) Service.execute("PipsAccessService.lookInfosnippets",
				req("condition", "mainstruct.localtitle='" + title + "'"), false);
		return ret.optInt("total");
	}

	@Test
	void decryptFileWithTheUsersDataKey() throws Exception {
		// Encrypts with the logged-in user's data key, so decryptFile must use that same key; on
		// success it returns an empty string and writes the plaintext to tempfile.
		Path enc = dir.resolve("secret.bin");
		Files.write(enc, SecurityUtils.encrypt("机密内容", UserWorkArea.getUserWorkArea().getDataKey()));
		String out = dir.resolve("plain.txt").toString();
		assertEquals("", Service.execute("PIPTPService.decryptFile", req("fname", enc.toString(), "tempfile", out)));
		assertEquals("机密内容", new String(Files.readAllBytes(Path.of(out)), StandardCharsets.UTF_8));
		// Plain UTF-8 bytes in place of ciphertext make decryptFile refuse with returncode -3,
		// read through the false flag.
		Files.write(enc, "不是密文".getBytes(StandardCharsets.UTF_8));
		JSONObject ret = (JSONObject) Service.execute("PIPTPService.decryptFile", req("fname", enc.toString(), "tempfile", out), false);
		assertEquals(-3, ret.optInt("returncode"));
	}
}
