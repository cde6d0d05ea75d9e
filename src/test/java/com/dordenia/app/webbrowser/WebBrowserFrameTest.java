/*
 * Starts the browser app the way the desktop does and checks page loads, history records, the
 * failure message and the homepage setting. start brings up an in-memory MongoDB with the
 * WebBrowserService on it. It also starts a local HTTP server that answers every path with a small
 * page named after the path, the desktop registry and setting manager, and a Swing window whose
 * desktop pane is handed to FrameManager. The tests touch Swing only inside invokeAndWait, and
 * because pages load in the background they poll the history service until a visit is recorded.
 */
package com.dordenia.app.webbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.service.WebBrowserService;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The browser app as the desktop starts it from the registry, against a web server on this
 * machine; runs under Xvfb.
 */
class WebBrowserFrameTest {

	static MongoServer server;
	static HttpServer web;
	static String base;
	static DesktopInformationLoad registry;
	static JFrame window;

	@BeforeAll
	static void start() throws Exception {
		server = new MongoServer(new MemoryBackend());
		SQLService.getDao().execute("set host = 127.0.0.1:" + server.bind().getPort());
		new WebBrowserService();
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			// A request for /product4 yields the name product4 and a page whose title and body are
			// both product4.
			String name = ex.getRequestURI().getPath().substring(1);
			byte[] body = ("<html><head><title>" + name + "</title></head><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			// The content length is the UTF-8 byte count, not the string length.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		web.start();
		base = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
		registry = new DesktopInformationLoad();
		new OSettingManager(registry.getDordeniaClients());
		// The window and desktop are built on the event thread, and invokeAndWait returns only
		// once that is done.
		SwingUtilities.invokeAndWait(() -> {
			window = new JFrame();
			DordeniaBaseDesktopPane desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1000, 700);
			window.setVisible(true);
			FrameManager.getInstance().setDesktopPane(desktop);
		});
	}

	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> window.dispose());
		web.stop(0);
		server.shutdownNow();
	}

	/**
	 * The one-slot array carries the frame out of the lambda, which can't assign a local, and it
	 * is set by the time invokeAndWait returns.
	 */
	static OBaseFrame open(Object[] data) throws Exception {
		final OBaseFrame[] frame = new OBaseFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = registry.launchApplication("OriWebBrowser", data);
			frame[0].open();
		});
		return frame[0];
	}

	/**
	 * A depth-first search that checks each child before descending into it and returns the first
	 * instance of type, or null if there is none.
	 */
	static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Polls every 100 ms for up to 20 s and fails with an AssertionError naming what was awaited;
	 * an exception thrown by the condition propagates at once.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * The condition is passed as a raw where clause with the url in quotes, and the service's
	 * result is cast to JSONArray and unwrapped to a list.
	 */
	static List<?> history(String url) throws Exception {
		return ((JSONArray) Service.execute("WebBrowserService.getHistoryRecords",
				new JSONObject().put("condition", " where url = '" + url + "'"), true)).getList();
	}

	@Test
	void visitPageOpensThePageAndRecordsIt() throws Exception {
		OBaseFrame frame = open(new Object[] { false });
		// The action comes back with the method name at index 0 and the class at index 1, and a
		// new instance is created to call that method reflectively on the event thread.
		List<Object> action = registry.launchAppAction("OriWebBrowser", "visitPage", null);
		Class<?> cls = (Class<?>) action.get(1);
		SwingUtilities.invokeAndWait(() -> {
			try {
				// invoke takes varargs, so the URL array is wrapped once more to arrive as the
				// method's single Object[] argument.
				cls.getMethod((String) action.get(0), Object[].class).invoke(cls.getConstructor().newInstance(),
						new Object[] { new Object[] { base + "product4" } });
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		JEditorPane browser = find(frame, JEditorPane.class);
		// The history record appears once the page has loaded; after that the pane holds the body
		// and the record holds the page's title.
		waitFor("the page", () -> history(base + "product4").size() == 1);
		assertTrue(browser.getText().contains("product4"));
		assertEquals("product4", ((HistoryRecord) history(base + "product4").get(0)).getTitle());
		SwingUtilities.invokeAndWait(() -> frame.close());
	}

	// A page is showing: an address nothing answers at shows the message, not the old page under it.
	@Test
	void anUnreachableAddressAfterAPageShowsTheMessage() throws Exception {
		OBaseFrame frame = open(new Object[] { false });
		WebBrowserFrame browserFrame = (WebBrowserFrame) frame;
		JEditorPane browser = find(frame, JEditorPane.class);
		SwingUtilities.invokeAndWait(() -> browserFrame.visitPage(base + "shown"));
		waitFor("the page", () -> history(base + "shown").size() == 1);
		int port;
		// Binding port 0 and then closing the socket yields a port that was free a moment ago and
		// most likely has no listener now.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		String dead = "http://127.0.0.1:" + port + "/";
		SwingUtilities.invokeAndWait(() -> browserFrame.visitPage(dead));
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The whole document, trimmed, must be only the message with the dead address, and
				// a null getPage shows the earlier page is no longer set.
				assertEquals("无法打开网页：" + dead, browser.getDocument().getText(0, browser.getDocument().getLength()).trim());
			} catch (BadLocationException ex) {
				throw new AssertionError(ex);
			}
			assertNull(browser.getPage());
		});
		SwingUtilities.invokeAndWait(() -> frame.close());
	}

	@Test
	void theSettingPageSetsTheHomepageANewWindowOpens() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Relies on the page's layout: its third child is taken as the URL homepage radio
			// button, and the first text field and first OButtonEx take the address and confirm
			// it.
			Container page = OSettingManager.getInstance().getAppSetting("OriWebBrowser.BrowserSettingPage");
			ORadioButton url = (ORadioButton) page.getComponent(2);
			url.doClick();
			find(page, OTextField.class).setText(base + "home");
			find(page, OButtonEx.class).doClick();
		});
		// Opened with null data, the new window loads the homepage, and the visit then shows up in
		// history.
		OBaseFrame frame = open(null);
		waitFor("the homepage", () -> history(base + "home").size() == 1);
		SwingUtilities.invokeAndWait(() -> frame.close());
	}
}
