/*
 * Drives the snippet access service end to end: reading the perception node tree, building
 * snippets from a node's template, creating, listing, searching, updating, deleting and restoring
 * them, fetching their unstructured content, and managing labels. Nodes are named by hyphen-joined
 * paths from the root downward, as DIARY shows. create and islist are the shared helpers: create
 * posts a node path with a mainstruct holding title and person, and islist reads a snippet's list
 * row back by id. Snippets made here stay in the shared database across tests, so checks look up
 * their own ids or titles rather than counting all rows.
 */
package com.dordenia.pips.service;

import static com.dordenia.pips.service.PipsTestBase.req;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

class PipsAccessServiceTest {

	/**
	 * Node path used as the target of most snippets in these tests.
	 */
	static final String DIARY = "生活内容-一般信息-一般日记日志";

	@BeforeEach
	void setUp() throws Exception {
		PipsTestBase.login();
	}

	/**
	 * Returns the new snippet's id as a String.
	 */
	static String create(String node, String title, String person) throws Exception {
		return (String) Service.execute("PipsAccessService.createInfoSnippet",
				req("name", node, "mainstruct", req("localtitle", title, "destpersonname", person)));
	}

	/**
	 * Returns null when no list row has this id, which is how a fully removed snippet is detected.
	 */
	static JSONObject islist(String id) throws Exception {
		JSONArray rows = ((JSONObject) Service.execute("PipsAccessService.lookISLists",
				req("condition", "id='" + id + "'"), false)).getJSONArray("result");
		return rows.length() == 0 ? null : rows.getJSONObject(0);
	}

	@Test
	void rootNodeListsTheMainPerceptions() throws Exception {
		// With no name the root node comes back, and hasISList adds its islists array, which here
		// holds one entry.
		JSONObject root = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("hasISList", true));
		assertEquals("root", root.getString("name"));
		JSONArray conf = root.getJSONArray("config");
		assertNotNull(conf.getJSONObjectByKey("name", "信息类别"));
		assertNotNull(conf.getJSONObjectByKey("name", "生活内容"));
		assertEquals(1, root.getJSONArray("islists").length());
		// The category node's config must list all twelve categories; each name doubles as the
		// assertion message.
		JSONObject cat = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", "信息类别"));
		for (String c : new String[] {"账户资料", "通讯录", "咨询策划建议", "资料收藏", "日记日志", "事件记录", "随笔感想", "备忘杂记",
				"规划设计", "总结汇报", "学习笔记", "待办事宜"}) {
			assertNotNull(cat.getJSONArray("config").getJSONObjectByKey("name", c), c);
		}
	}

	@Test
	void formatAndInitialSnippetComeFromTheNodesTemplate() throws Exception {
		JSONObject fmt = (JSONObject) Service.execute("PipsAccessService.getInfoSnippetFormat", req("name", "生活内容-一般信息-一般待办事宜"));
		assertEquals("todo", fmt.getString("name"));
		// initInfoSnippet returns a draft from the node's template: empty title, default content
		// as a byte array in txt format, and four annotation entries.
		JSONObject init = (JSONObject) Service.execute("PipsAccessService.initInfoSnippet", req("name", DIARY));
		JSONObject ms = init.getJSONObject("mainstruct");
		assertEquals("", ms.getString("localtitle"));
		assertTrue(ms.get("dcontent") instanceof byte[]);
		assertEquals("txt", ms.getString("dformat"));
		assertEquals(4, init.getJSONArray("annotation").length());
	}

	@Test
	void createdSnippetIsFoundListedAndRead() throws Exception {
		String id = create(DIARY, "春游计划", "李四");
		JSONObject row = islist(id);
		assertEquals("春游计划", row.getString("localtitle"));
		// inhertitle carries the full path of the node the snippet was created under.
		assertEquals(DIARY, row.getString("inhertitle"));
		JSONObject found = (JSONObject) Service.execute("PipsAccessService.lookInfosnippets", req("condition", "id='" + id + "'"), false);
		assertEquals(1, found.optInt("total"));
		JSONObject is = (JSONObject) Service.execute("PipsAccessService.getInfoSnippet", req("id", id));
		assertEquals("李四", is.getJSONObject("property").getString("destpersonname"));
		// The node read with hasISList lists the new snippet in the islist of its first islists
		// entry.
		JSONObject node = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", DIARY, "hasISList", true));
		JSONArray list = node.getJSONArray("islists").getJSONObject(0).getJSONArray("islist");
		assertNotNull(list.getJSONObjectByKey("id", id));
	}

	@Test
	void updateChangesTitleInTheList() throws Exception {
		String id = create(DIARY, "旧标题", "");
		// Only the changed field is sent in mainstruct; the list row picks up the new title.
		Service.execute("PipsAccessService.updateInfoSnippet", req("id", id, "mainstruct", req("localtitle", "新标题")));
		assertEquals("新标题", islist(id).getString("localtitle"));
	}

	@Test
	void deleteMarksThenRemovesAndRestoreBringsBack() throws Exception {
		String id = create(DIARY, "待删除", "");
		// A first delete leaves the row with status "deleted", restore sets it back to "normal",
		// and two deletes in a row remove it so islist returns null.
		Service.execute("PipsAccessService.deleteInfoSnippet", req("id", id));
		assertEquals("deleted", islist(id).getString("status"));
		Service.execute("PipsAccessService.restoreInfoSnippet", req("id", id));
		assertEquals("normal", islist(id).getString("status"));
		Service.execute("PipsAccessService.deleteInfoSnippet", req("id", id));
		Service.execute("PipsAccessService.deleteInfoSnippet", req("id", id));
		assertEquals(null, islist(id));
	}

	@Test
	void searchFindsSnippetByTitleKeyword() throws Exception {
		String id = create(DIARY, "海边度假笔记", "");
		// type names the field to search, here localtitle, and the keyword is a part of the title.
		JSONObject ret = (JSONObject) Service.execute("PipsAccessService.searchInfoSnippets", req("keyword", "度假", "type", "localtitle"), false);
		assertNotNull(ret.getJSONArray("result").getJSONObjectByKey("id", id));
	}

	@Test
	void unstructDataIsFetchedToAFile() throws Exception {
		JSONObject init = (JSONObject) Service.execute("PipsAccessService.initInfoSnippet", req("name", DIARY));
		JSONObject ms = init.getJSONObject("mainstruct");
		ms.put("localtitle", "带内容");
		File src = File.createTempFile("content", ".txt");
		Files.write(src.toPath(), "正文内容".getBytes(StandardCharsets.UTF_8));
		// Stores the file as binary in the current period's database with a setbinary statement;
		// the returned file id, as UTF-8 bytes, becomes dcontent, so the record holds a reference
		// and getUnstructData must fetch the stored file.
		String db = UserWorkArea.getUserWorkArea().getTimeperiodDBName(null);
		String fileid = SQLService.getDao().execute("setbinary  to " + db + " from " + src.getAbsolutePath())
				.getJSONArray("result").getJSONObject(0).getString("result");
		ms.put("dcontent", fileid.getBytes(StandardCharsets.UTF_8));
		String id = (String) Service.execute("PipsAccessService.createInfoSnippet", req("name", DIARY, "mainstruct", ms));
		JSONObject is = (JSONObject) Service.execute("PipsAccessService.getInfoSnippet", req("id", id));
		Object dcontent = is.getJSONObject("mainstruct").get("dcontent");
		// Creating then deleting a temp file yields an unused path for getUnstructData to write
		// to.
		File out = File.createTempFile("dcontent", ".txt");
		out.delete();
		Service.execute("PipsAccessService.getUnstructData", req("dcontent", dcontent, "filename", out.getAbsolutePath()));
		assertEquals("正文内容", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		out.delete();
	}

	@Test
	void defaultContentKeptInTheRecordIsFetchedAsItIs() throws Exception {
		// Here dcontent keeps the template's default bytes in the record itself, and fetching it
		// must write those same bytes to the file.
		JSONObject ms = ((JSONObject) Service.execute("PipsAccessService.initInfoSnippet", req("name", DIARY))).getJSONObject("mainstruct");
		ms.put("localtitle", "缺省内容");
		String id = (String) Service.execute("PipsAccessService.createInfoSnippet", req("name", DIARY, "mainstruct", ms));
		Object dcontent = ((JSONObject) Service.execute("PipsAccessService.getInfoSnippet", req("id", id))).getJSONObject("mainstruct").get("dcontent");
		File out = File.createTempFile("dcontent", ".txt");
		out.delete();
		Service.execute("PipsAccessService.getUnstructData", req("dcontent", dcontent, "filename", out.getAbsolutePath()));
		assertArrayEquals((byte[]) ms.get("dcontent"), Files.readAllBytes(out.toPath()));
		out.delete();
	}

	@Test
	void labelCannotBeDeletedWhileASnippetCarriesIt() throws Exception {
		// A label saved on the diary node and carried by a new snippet cannot be deleted; the
		// refusal comes back as returncode -3.
		Service.execute("PipsAccessService.saveUserLabel", req("name", "重要", "tname", DIARY));
		String id = (String) Service.execute("PipsAccessService.createInfoSnippet",
				req("name", DIARY, "label", "重要", "mainstruct", req("localtitle", "有标签", "destpersonname", "")));
		JSONObject refused = (JSONObject) Service.execute("PipsAccessService.deleteUserLabel", req("name", "重要", "tname", DIARY), false);
		assertEquals(-3, refused.optInt("returncode"));
		// let the semantic engine finish with the snippet before removing it
		PipsTestBase.waitFor(() -> !islist(id).optBoolean("issemantic"), 10000);
		Service.execute("PipsAccessService.deleteInfoSnippet", req("id", id));
		Service.execute("PipsAccessService.deleteInfoSnippet", req("id", id));
		Service.execute("PipsAccessService.deleteUserLabel", req("name", "重要", "tname", DIARY));
		JSONObject node = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", DIARY));
		// optJSONArray gives null when the node has no labels at all; both that and an array
		// without the name count as removed.
		JSONArray labels = node.optJSONArray("label");
		assertEquals(null, labels == null ? null : labels.getJSONObjectByKey("name", "重要"));
	}

	@Test
	void renamedLabelWithAQuoteFollowsItsSnippets() throws Exception {
		// Passing the label's id to saveUserLabel renames it, and the snippet's label follows the
		// new name, apostrophe included.
		String labelId = (String) Service.execute("PipsAccessService.saveUserLabel", req("name", "旧标签", "tname", DIARY));
		String id = (String) Service.execute("PipsAccessService.createInfoSnippet",
				req("name", DIARY, "label", "旧标签", "mainstruct", req("localtitle", "改标签", "destpersonname", "")));
		Service.execute("PipsAccessService.saveUserLabel", req("id", labelId, "name", "Tom's", "tname", DIARY));
		assertEquals("Tom's", ((JSONObject) Service.execute("PipsAccessService.getInfoSnippet", req("id", id))).optString("label"));
	}

	@Test
	void userecordsCanBeLookedUp() throws Exception {
		JSONObject ret = (JSONObject) Service.execute("PipsAccessService.lookUserecords", req(), false);
		// returncode 1 is read from the object returned through the false flag.
		assertEquals(1, ret.optInt("returncode"));
	}
}
