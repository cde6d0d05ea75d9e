/*
 * Sets up the shared ground for the editor tests. start builds, once per JVM, an in-memory
 * database, the explorer service, a registered and logged-in user, that user's first period, and a
 * desktop window. It then mirrors the same user and period into DordeniaSystem, where editor code
 * reads them. The other helpers let the tests drive Swing from a test thread. onEdt runs code on
 * the event thread and rethrows its failure in the caller. waitFor polls a check on the event
 * thread until a deadline. open creates and opens an editor through OISEditorFactory. button, find
 * and type locate and drive components and stored snippets.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.pips.service.PipsTestBase;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import de.bwaldvogel.mongo.MongoServer;

/**
 * 编辑器测试共用：内存数据库、信息库服务与资源管理器服务、已登录用户与当前时间阶段、
 * 一个桌面窗口；编辑器经 OISEditorFactory 打开
 */
public final class ISEditorTestBase {

	/** 通用模板（带非结构化内容） */
	static final String PATH = "生活内容-一般信息-一般备忘杂记";
	/** 账户模板（只有结构化字段） */
	static final String ACCOUNT = "生活内容-财产管理-银行账户";
	/**
	 * Second account path, the target for import, copy and move.
	 */
	static final String ACCOUNT2 = "生活内容-财产管理-其他账户";

	/**
	 * Non-null once start has run, which makes later start calls return at once.
	 */
	private static MongoServer server;
	static JFrame window;
	static TimePeriod period;

	private ISEditorTestBase() {
	}

	static synchronized void start() throws Exception {
		// Synchronized with this early return, so only the first caller does the setup. The
		// database, user and window are then shared by every test class that calls start.
		if (server != null) {
			return;
		}
		server = PipsTestBase.startDatabase();
		new OriExplorerService();
		call("userRegister", "lname", "zhang", "uname", "张三", "pwd", "mima1", "roleid", "", "istpl", "dordenia");
		call("userLogin", "lname", "zhang", "pwd", "mima1");
		// The framework-side user mirrors the login just made through the bus.
		DordeniaUser user = new DordeniaUser();
		user.setLname("zhang");
		user.setUname("张三");
		user.setPwd("mima1");
		DordeniaSystem.getInstance().setUser(user);
		DordeniaSystem.getInstance().setPipsUser((PipsUser) call("lookUserInfos", "lname", "zhang", "status", 0));
		// A newly registered user has one period; it becomes the period every find and ids call
		// uses.
		period = (TimePeriod) ((JSONArray) call("getAllTimeperiods")).getList().get(0);
		DordeniaSystem.getInstance().setTimePeriod(period);
		// The window is built on the event thread, and FrameManager gets its desktop so editor
		// frames open inside it.
		onEdt(() -> {
			window = new JFrame();
			DordeniaBaseDesktopPane desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1280, 900);
			window.setVisible(true);
			FrameManager.getInstance().setDesktopPane(desktop);
		});
	}

	static Object call(String method, Object... keyValues) throws Exception {
		JSONObject request = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			request.put((String) keyValues[i], keyValues[i + 1]);
		}
		return Service.execute("OriExplorerService." + method, request, true);
	}

	/** 在路径下存一条信息，返回 isid */
	static String newSnippet(String path, String title) {
		// Creates through OISEditorProcessor, not the bus, so the title is set on the template's
		// own title key before saving.
		InfoSnippet is = OISEditorProcessor.initInfoSnippet(path);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), title);
		return OISEditorProcessor.createInfoSnippet(is);
	}

	/** 路径下以该标题存着的信息 */
	static List<IsView> find(String path, String title) {
		// Matches by path and exact title and leaves out snippets whose status is "deleted".
		return OISEditorProcessor.lookISLists("inhertitle='" + path + "' and localtitle='" + title + "' and status!='deleted'",
				period.getTpid(), 0, 0);
	}

	interface Edt {
		void run() throws Exception;
	}

	/**
	 * invokeAndWait blocks until the code has run. Exceptions it throws are stored and rethrown
	 * here on the caller's thread. Errors such as a failed assertion are not caught, and surface
	 * wrapped in InvocationTargetException. Calling this from the event thread itself throws an
	 * Error.
	 */
	static void onEdt(Edt r) throws Exception {
		AtomicReference<Exception> err = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception ex) {
				err.set(ex);
			}
		});
		if (err.get() != null) {
			throw err.get();
		}
	}

	/** 经工厂打开编辑器窗口 */
	static OISEditorFactory open(OISEditorFactory.OISEditorType type, Map<String, Object> initdata) throws Exception {
		// The factory is returned so callers can reach the editor and its view; when the factory
		// gives no editor, nothing is opened.
		OISEditorFactory factory = new OISEditorFactory();
		onEdt(() -> {
			OISEditor editor = factory.createOISEditor(type, initdata);
			if (editor != null) {
				editor.open();
			}
		});
		return factory;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** 等待条件成立（模型在线程中工作，界面在事件线程中更新） */
	static boolean waitFor(Check check, long millis) throws Exception {
		// Each round runs the check on the event thread and then sleeps 200 ms. With 20000 ms that
		// is roughly 100 checks. With a deadline of zero or less it returns false without
		// checking.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// A one-element array carries the result out of the lambda, which can only capture
			// effectively final variables.
			final boolean[] ok = new boolean[1];
			onEdt(() -> ok[0] = check.ok());
			if (ok[0]) {
				return true;
			}
			Thread.sleep(200);
		}
		return false;
	}

	/** 编辑器窗口已关闭 */
	static boolean closed(OISEditorFactory factory) {
		// Counts as closed when the factory holds no editor or the editor reports it is not
		// opened.
		return factory.getOISEditor() == null || !factory.getOISEditor().isOpened();
	}

	static OISEditorPanel view(OISEditorFactory factory) {
		return factory.getOISEditorView();
	}

	/** 视图中发出该动作命令的按钮，找不到时为null */
	public static javax.swing.AbstractButton button(java.awt.Component root, String command) {
		// Depth-first in component order; the first match wins.
		if (root instanceof javax.swing.AbstractButton && command.equals(((javax.swing.AbstractButton) root).getActionCommand())) {
			return (javax.swing.AbstractButton) root;
		}
		if (root instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) root).getComponents()) {
				javax.swing.AbstractButton found = button(child, command);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 在收件人框中键入：'\n' 是回车，'↓' 是下移键，'\b' 是退格，其余逐字输入 */
	public static void type(java.awt.Component box, String text) {
		for (char c : text.toCharArray()) {
			// Code 0 marks an ordinary character, sent as a KEY_TYPED event. Enter, Down and
			// Backspace go as a press then a release. Example: "ab\n" sends two typed events, then
			// Enter pressed and released. Events are dispatched synchronously, so call this on the
			// event thread.
			int code = c == '\n' ? KeyEvent.VK_ENTER : c == '↓' ? KeyEvent.VK_DOWN : c == '\b' ? KeyEvent.VK_BACK_SPACE : 0;
			if (code == 0) {
				box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			} else {
				box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
				box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
			}
		}
	}
}
