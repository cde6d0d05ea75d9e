/*
 * Exercises the web browser bus service against an in-memory MongoDB-protocol server. Each test
 * builds a settings, favourite or history object and sends it through Service.execute under a
 * WebBrowserService method name with one named argument. It then reads the object back with a
 * where-clause condition and deletes it. The server is bound once before all tests, and the SQL
 * data layer is pointed at its port before the service is created, so every call reaches the same
 * in-memory database.
 */
package com.dordenia.app.webbrowser.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.data.service.SQLService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The browser's bus service on an in-memory database: settings, favourites and history.
 */
class WebBrowserServiceTest {

	static MongoServer server;

	@BeforeAll
	static void start() throws Exception {
		// MemoryBackend keeps all data in memory; bind() picks a free local port, which is then
		// handed to the data layer through a set host statement.
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = server.bind();
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
		new WebBrowserService();
	}

	@AfterAll
	static void stop() {
		server.shutdownNow();
	}

	/**
	 * Wraps one argument in a JSONObject under the given key, e.g. call("getWebBrowserSetting",
	 * "condition", " where id = 'x'") sends {condition: " where id = 'x'"}.
	 */
	static Object call(String method, String key, Object value) throws Exception {
		return Service.execute("WebBrowserService." + method, new JSONObject().put(key, value), true);
	}

	/**
	 * List-returning methods answer with a JSONArray; this unwraps it to a plain List for size and
	 * element checks.
	 */
	static List<?> list(Object result) {
		return ((JSONArray) result).getList();
	}

	@Test
	void settingIsSavedAndReadBack() throws Exception {
		WebBrowserSetting setting = new WebBrowserSetting();
		setting.setHomepageType("custom");
		setting.setHomepageUrl("http://127.0.0.1/home.html");
		String id = (String) call("addOrUpdateWebBrowserSetting", "setting", setting);

		// Saving again with the returned id set must give back that same id, showing the second
		// call updates the stored setting instead of adding one.
		setting.setId(id);
		setting.setHomepageUrl("http://127.0.0.1/other.html");
		assertEquals(id, call("addOrUpdateWebBrowserSetting", "setting", setting));

		// The condition is a where-clause fragment with a leading space and the quoted id inside
		// it.
		WebBrowserSetting read = (WebBrowserSetting) call("getWebBrowserSetting", "condition", " where id = '" + id + "'");
		assertEquals("custom", read.getHomepageType());
		assertEquals("http://127.0.0.1/other.html", read.getHomepageUrl());
	}

	@Test
	@SuppressWarnings("unchecked")
	void favouriteIsListedThenDeleted() throws Exception {
		FavoriteRecord fav = new FavoriteRecord();
		fav.setTitle("首页");
		fav.setUrl("http://127.0.0.1/fav.html");
		// A fixed time of 1000000 ms after the epoch lets the read-back compare the Date for exact
		// equality.
		fav.setCreatedTime(new Date(1000000L));
		fav.setDesc("说明");
		String id = (String) call("addOrUpdateFavoriteRecord", "favorite", fav);

		List<FavoriteRecord> list = (List<FavoriteRecord>) list(call("getFavoriteRecords", "condition", " where url = 'http://127.0.0.1/fav.html'"));
		assertEquals(1, list.size());
		assertEquals("首页", list.get(0).getTitle());
		assertEquals(new Date(1000000L), list.get(0).getCreatedTime());

		FavoriteRecord del = new FavoriteRecord();
		del.setId(id);
		call("deleteFavoriteRecord", "favorite", del);
		assertTrue(list(call("getFavoriteRecords", "condition", " where url = 'http://127.0.0.1/fav.html'")).isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	void historyIsListedThenDeleted() throws Exception {
		HistoryRecord his = new HistoryRecord();
		his.setTitle("访问");
		his.setUrl("http://127.0.0.1/his.html");
		his.setAccessTime(new Date());
		// The history save is reached under the method name addOrUpdategetHistoryRecord, and its
		// returned id drives the lookup and the delete below.
		String id = (String) call("addOrUpdategetHistoryRecord", "history", his);

		List<HistoryRecord> list = (List<HistoryRecord>) list(call("getHistoryRecords", "condition", " where id = '" + id + "'"));
		assertEquals("http://127.0.0.1/his.html", list.get(0).getUrl());

		HistoryRecord del = new HistoryRecord();
		del.setId(id);
		call("deleteHistoryRecord", "history", del);
		// After deletion the same id condition must return an empty array, not an error.
		assertTrue(list(call("getHistoryRecords", "condition", " where id = '" + id + "'")).isEmpty());
	}

	@Test
	void recordsWithoutUrlOrIdAreRefused() {
		// A favourite with no URL and a history delete with no id must each fail, and the
		// assertions compare the exception messages exactly.
		Exception noUrl = assertThrows(Exception.class, () -> call("addOrUpdateFavoriteRecord", "favorite", new FavoriteRecord()));
		assertEquals("收藏地址不能为空！", noUrl.getMessage());
		Exception noId = assertThrows(Exception.class, () -> call("deleteHistoryRecord", "history", new HistoryRecord()));
		assertEquals("历史记录标识不能为空！", noId.getMessage());
	}
}
