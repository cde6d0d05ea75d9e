/*
 * Starts a small HTTP server on a free loopback port with three routes and checks the
 * DordeniaVesionUtil singleton against it. The tests cover parsing a download page into a JSON
 * object, reporting the HTTP status for an unrouted path, streaming a file, and probing
 * connectivity through the URL held in SysConfig. The server and its base URL are static and
 * shared by every test. They are created once before any test runs and stopped after all of them.
 */
package com.dordenia.framework.common.vesion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SysConfig;
import com.sun.net.httpserver.HttpServer;

/**
 * The update page helpers against a small web server on this machine standing in for the
 * download site.
 */
class DordeniaVesionUtilTest {

	/**
	 * Shared by all tests: created in startWeb and stopped in stopWeb.
	 */
	static HttpServer web;
	static String base;

	@BeforeAll
	static void startWeb() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back from getAddress
		// once the server runs; a backlog of 0 uses the system default.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/download", ex -> {
			// The page puts a version heading, a size paragraph and two links inside the context
			// div. The test expects the second link (/file?name=setup.zip) as url and its name
			// parameter, setup.zip, as filename, not the first link.
			byte[] page = ("<html><body><div id=\"context\"><h1>Dordenia-v1.0.2</h1><p>日期：2026-12-01</p><p>大小：35M</p>"
					+ "<a href=\"/notes.html\">说明</a><a href=\"/file?name=setup.zip\">下载</a></div></body></html>")
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			// The length is the byte count of the UTF-8 encoding, not the character count, because
			// the page holds multi-byte characters.
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page);
			}
		});
		web.createContext("/maintenance", ex -> {
			// This page has no context div or version heading, so nothing can be extracted from
			// it.
			byte[] page = "<html><body><p>网站维护中</p></body></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page);
			}
		});
		web.createContext("/file", ex -> {
			// The same fixed body is returned for any query string.
			byte[] body = "PK-setup".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		web.start();
		// Built from the port actually bound, which is only known after the server starts.
		base = "http://127.0.0.1:" + web.getAddress().getPort();
	}

	@AfterAll
	static void stopWeb() {
		web.stop(0);
	}

	@Test
	void downloadPageIsReadFromItsUrl() throws Exception {
		DordeniaVesionUtil util = DordeniaVesionUtil.getInstance();
		JSONObject page = util.getDownloadPageData(base + "/download", false, "", 0, "", "");
		assertEquals(1, page.getInt("returncode"));
		assertEquals("Dordenia-v1.0.2", page.getString("version"));
		assertEquals("35M", page.getString("size"));
		assertEquals("/file?name=setup.zip", page.getString("url"));
		assertEquals("setup.zip", page.getString("filename"));
		// The server answers 404 for a path with no context, and that status is expected in
		// returncode in place of 1.
		assertEquals(404, util.getDownloadPageData(base + "/none", false, "", 0, "", "").getInt("returncode"));

		// The stream is read fully as UTF-8 and must equal the /file body.
		assertEquals("PK-setup", IOUtils.toString(util.getDordeniaVesion(base + "/file?name=setup.zip", false, "", 0, "", ""), "UTF-8"));
		// This name does not come from any page served here, and it is one patch below the version
		// the page offers.
		assertEquals("Dordenia-v1.0.1", util.getCurVersionName());
	}

	@Test
	void aPageWithoutDownloadContentGivesNoVersionAndNoFile() throws Exception {
		JSONObject page = DordeniaVesionUtil.getInstance().getDownloadPageData(base + "/maintenance", false, "", 0, "", "");
		// The fetch itself succeeds with returncode 1, but the keys for version and filename are
		// absent rather than empty when the page lacks them.
		assertEquals(1, page.getInt("returncode"));
		assertFalse(page.has("version"));
		assertFalse(page.has("filename"));
	}

	@Test
	void networkCheckAsksTheConfiguredPage() {
		// checkNetworkConnection is expected to read InternetCheckUrl from SysConfig, so changing
		// the parameter redirects the probe: a path that answers 200 gives true and an unrouted
		// path gives false. The parameter is left pointing at the 404 path afterwards.
		SysConfig.setParamter("InternetCheckUrl", base + "/download");
		assertTrue(DordeniaVesionUtil.getInstance().checkNetworkConnection());
		SysConfig.setParamter("InternetCheckUrl", base + "/none");
		assertFalse(DordeniaVesionUtil.getInstance().checkNetworkConnection());
	}
}
