/*
 * Tests PIPSManagerService, each test after a fresh login. It covers loading a template into the
 * current period, recompiling perception nodes when the node select text changes, and starting the
 * ability engine. nodeCode asks for the whole reply and returns only its returncode, so the tests
 * can compare codes for nodes that are turned on and off.
 */
package com.dordenia.pips.service;

import static com.dordenia.pips.service.PipsTestBase.req;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

class PIPSManagerServiceTest {

	@BeforeEach
	void setUp() throws Exception {
		PipsTestBase.login();
	}

	private static int nodeCode(String name) throws Exception {
		return ((JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", name), false)).optInt("returncode");
	}

	@Test
	void loadTemplateRecordsItOnThePeriod() throws Exception {
		// The template id is looked up first, so the id returned by loadPIPSTemplate can be
		// checked against it.
		String id = ((JSONObject) Service.execute("PIPTPService.lookPIPSTemplates", req("name", "studentwithchild"), false))
				.getJSONArray("result").getJSONObject(0).getString("id");
		assertEquals(id, Service.execute("PIPSManagerService.loadPIPSTemplate", req("name", "studentwithchild", "type", false)));
		JSONArray tpls = PipsTestBase.currentTimeperiod().getJSONArray("pipstpls");
		assertNotNull(tpls.getJSONObjectByKey("name", "studentwithchild"));
	}

	@Test
	void changedSelectRecompilesPercnodes() throws Exception {
		JSONArray params = (JSONArray) ((JSONObject) Service.execute("PIPSManagerService.lookPIPSStructureParam",
				req("name", "nodeselect"), false)).get("result");
		String val = params.getJSONObject(0).getString("val");
		// The parameter's value is a select statement listing branches with on or off flags.
		assertTrue(val.startsWith("select percnode 生活内容("));
		// Before the change the friend-social node gives code 1.
		assertEquals(1, nodeCode("生活内容-朋友社交"));

		// Turning that branch off in the select text must recompile the nodes: the branch and its
		// child then give -3, while a node under another branch still gives 1.
		Service.execute("PIPSManagerService.updatePIPSStructureParam",
				req("name", "nodeselect", "val", val.replace("朋友社交:true", "朋友社交:false")));
		assertEquals(-3, nodeCode("生活内容-朋友社交"));
		assertEquals(-3, nodeCode("生活内容-朋友社交-社交备忘杂记"));
		assertEquals(1, nodeCode("生活内容-家居生活-家居备忘杂记"));
	}

	@Test
	void abilityEngineStarts() throws Exception {
		assertEquals(Boolean.TRUE, Service.execute("PIPSManagerService.startAbilityEngine", req()));
	}
}
