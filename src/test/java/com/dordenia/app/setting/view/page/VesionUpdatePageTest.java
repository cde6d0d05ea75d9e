/*
 * Tests the settings app's version page against a local HTTP server that serves a download page
 * and a package file; each test sets the version shown on the page through serverVersion. Setup
 * starts an in-memory MongoDB, points SQLService at it, registers a user, stores the download and
 * file addresses in the pipsdb_sys.config collection, and opens the settings frame on the version
 * page. check fires the page's "checkVersion" action, and waitFor polls the desktop pane for a
 * visible confirm dialog whose message contains the given words; the test then answers through the
 * dialog's buttons. Files the download and install steps write to the working directory are
 * removed after all tests.
 */
package com.dordenia.app.setting.view.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.util.SysManagerServiceProcessor;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SysConfig;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The version page of the settings app against a download page on this machine, whose address is
 * the downloadurl setting (local version 1.0.1, config/Dordenia.txt); runs under Xvfb.
 */
class VesionUpdatePageTest {

	static MongoServer db;
	static HttpServer web;
	/**
	 * Volatile because the HTTP server's threads read it while the test thread writes it.
	 */
	static volatile String serverVersion;
	static JFrame window;
	static SettingFrame frame;

	@BeforeAll
	static void start() throws Exception {
		db = new MongoServer(new MemoryBackend());
		SQLService dao = SQLService.getDao();
		// bind picks a free port, and the data access layer is pointed at it.
		dao.execute("set host = 127.0.0.1:" + db.bind().getPort());
		new DordeniaSysManageService();
		DordeniaUser user = new DordeniaUser();
		user.setLname("zhang");
		user.setUname("张三");
		user.setPwd("mima11");
		user.setId(SysManagerServiceProcessor.getInstance().userRegister(user));
		DordeniaSystem.getInstance().setUser(user);

		// Port 0 lets the system pick a free port, which is read back for the base address below.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The page's heading carries the version as "Dordenia-v" plus serverVersion, and its link
		// names the package "setup-" plus the version plus ".zip".
		web.createContext("/download", ex -> reply(ex, "<html><body><div id=\"context\"><h1>Dordenia-v" + serverVersion
				+ "</h1><p>大小：1K</p><a href=\"/file?name=setup-" + serverVersion + ".zip\">下载</a></div></body></html>"));
		// Echoes the query after "PK-", so the downloaded file shows which name was requested:
		// "name=setup-1.0.2.zip" yields "PK-name=setup-1.0.2.zip".
		web.createContext("/file", ex -> reply(ex, "PK-" + ex.getRequestURI().getQuery()));
		web.start();
		String base = "http://127.0.0.1:" + web.getAddress().getPort();
		SysConfig.setParamter("InternetCheckUrl", base + "/download");
		dao.save("pipsdb_sys.config", new JSONObject().put("name", "downloadurl").put("val", base + "/download"));
		dao.save("pipsdb_sys.config", new JSONObject().put("name", "file-downloadurl").put("val", base + "/file?name="));

		DesktopInformationLoad registry = new DesktopInformationLoad();
		new OSettingManager(registry.getDordeniaClients());
		onEdt(() -> {
			window = new JFrame();
			DordeniaBaseDesktopPane desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1200, 800);
			window.setVisible(true);
			FrameManager.getInstance().setDesktopPane(desktop);
			frame = (SettingFrame) registry.launchApplication("OriSetting", null);
			frame.open();
			// Selects the version page by its ID directly, not through the registered action.
			frame.selectLeftMenuItem(new java.util.HashMap<String, Object>(java.util.Map.of("itemid", VesionUpdatePage.ID)));
			frame.validate();
		});
	}

	static void reply(com.sun.net.httpserver.HttpExchange ex, String text) throws java.io.IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		// The length is the UTF-8 byte count, not the character count; each Chinese character here
		// takes three bytes.
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		onEdt(() -> window.dispose());
		web.stop(0);
		db.shutdownNow();
		FileUtils.deleteQuietly(new File("install/setup-1.0.2.zip"));
		// The install directory is removed only if it is empty after the package is deleted.
		new File("install").delete();
		new File("install_config.txt").delete();
		new File("exit_installupdate.lock").delete();
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Clicks the page's "check new version" link and waits for the dialog whose text contains
	 * the given words
	 */
	static OConfirmFrame check(String words) throws Exception {
		VesionUpdatePage page = (VesionUpdatePage) frame.getWorkpane().getComponent(0);
		// The dialog may not exist when this returns, so waitFor polls for it instead of looking
		// once.
		onEdt(() -> page.actionPerformed(new ActionEvent(page, 0, "checkVersion")));
		return waitFor(words);
	}

	/**
	 * Looks every 50 ms for up to 10 s, with each look done on the EDT. Returns null if no
	 * matching dialog appears in time.
	 */
	static OConfirmFrame waitFor(String words) throws Exception {
		AtomicReference<OConfirmFrame> found = new AtomicReference<OConfirmFrame>();
		long end = System.currentTimeMillis() + 10000;
		while (found.get() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			onEdt(() -> found.set(dialog(FrameManager.getInstance().getDesktopPane(), words)));
		}
		return found.get();
	}

	/**
	 * Depth first. A visible OConfirmFrame whose message lacks the words is not searched inside,
	 * and invisible dialogs are searched like plain containers.
	 */
	static OConfirmFrame dialog(Container root, String words) {
		for (Component c : root.getComponents()) {
			if (c instanceof OConfirmFrame && c.isVisible()) {
				JEditorPane msg = find((Container) c);
				if (msg != null && text(msg).contains(words)) {
					return (OConfirmFrame) c;
				}
			} else if (c instanceof Container) {
				OConfirmFrame f = dialog((Container) c, words);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static String text(JEditorPane msg) {
		try {
			// Reads the document's plain text rather than getText, which for an HTML pane returns
			// the markup.
			return msg.getDocument().getText(0, msg.getDocument().getLength());
		} catch (javax.swing.text.BadLocationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Returns the first JEditorPane found depth first; a subtree that holds one is searched twice,
	 * once to test and once to return.
	 */
	static JEditorPane find(Container root) {
		for (Component c : root.getComponents()) {
			if (c instanceof JEditorPane) {
				return (JEditorPane) c;
			}
			if (c instanceof Container && find((Container) c) != null) {
				return find((Container) c);
			}
		}
		return null;
	}

	@Test
	@SuppressWarnings("removal")
	void aNewerVersionIsDownloadedFromTheSettingsAddressAndInstalledThroughExit2206() throws Exception {
		// Newer than the local 1.0.1, so the check offers a download.
		serverVersion = "1.0.2";
		final List<Integer> exits = new CopyOnWriteArrayList<Integer>();
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			OConfirmFrame ask = check("发现新版本");
			onEdt(() -> ask.getBtnYes().doClick());
			OConfirmFrame done = waitFor("新版本已下载完成");
			long end = System.currentTimeMillis() + 5000;
			// The install config may be written after the done dialog appears, so it is polled for
			// up to 5 s.
			while (!new File("install_config.txt").exists() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			File pkg = new File("install/setup-1.0.2.zip");
			// The file's content proves which package name was requested from the file address.
			assertEquals("PK-name=setup-1.0.2.zip", FileUtils.readFileToString(pkg, "UTF-8"));
			Properties install = new Properties();
			try (Reader in = new InputStreamReader(new FileInputStream("install_config.txt"), "utf-8")) {
				install.load(in);
			}
			assertEquals(pkg.getAbsolutePath(), install.getProperty("srcpath"));
			assertEquals("version", install.getProperty("type"));

			onEdt(() -> done.getBtnYes().doClick());
			end = System.currentTimeMillis() + 5000;
			while (exits.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			// The first exit request recorded after confirming must carry status 2206.
			assertEquals(2206, exits.get(0));

			// the package is on this machine now: the next check asks to install it without a download
			OConfirmFrame again = check("发现新版本");
			// The package already on disk changes the yes button's label, and no download happens.
			assertEquals("现在安装", again.getBtnYes().getText());
			onEdt(() -> again.getBtnNo().doClick());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	void theSameVersionIsCurrentAndAFourthPartIsAPatchNewerThanPatchTxt() throws Exception {
		serverVersion = "1.0.1";
		OConfirmFrame current = check("当前已是最新版本");
		assertTrue(current != null);
		onEdt(() -> current.getBtnYes().doClick());

		serverVersion = "1.0.1.1";
		OConfirmFrame patch = check("发现新的补丁");
		assertEquals("下载并安装", patch.getBtnYes().getText());
		onEdt(() -> patch.getBtnNo().doClick());
	}
}
