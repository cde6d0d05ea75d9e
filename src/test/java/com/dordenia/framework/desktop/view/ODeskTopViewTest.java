/*
 * Runs the desktop start-up end to end on an in-memory MongoDB. @Order fixes the sequence because
 * each test builds on the state the previous one left. The first run walks the registration
 * wizard, and the second logs in again and keeps the desktop model in a static field. The
 * remaining tests lock and unlock, open an app and switch time periods on that desktop. UI work
 * goes through onEdt and waitFor, which polls a condition on the EDT every 200 ms for up to 60 s,
 * because login, registration and unlock finish on other threads.
 */
package com.dordenia.framework.desktop.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.data.service.SQLService;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OIsTimeperiodDialog;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.utils.PipsServiceProcessor;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.framework.init.widget.view.LifeDomainItem;
import com.dordenia.framework.init.widget.view.OInitPerInfoPane;
import com.dordenia.framework.init.widget.view.OInitPipsSetPane;
import com.dordenia.framework.init.widget.view.OInitRegPane;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * 桌面的启动：空库上的首次运行（指引、注册向导、进入桌面）与之后的登录
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ODeskTopViewTest {

	static MongoServer server;

	@BeforeAll
	static void startDatabase() throws Exception {
		server = new MongoServer(new MemoryBackend());
		int port = server.bind().getPort();
		SQLService.getDao().execute("set host = 127.0.0.1:" + port);
		// Services are loaded only after the DAO points at the in-memory server, so what they
		// write at load lands there.
		ServiceBus.loadAllService();
		// 服务已在本进程里加载过时，信息库模板只写进了当时的库，这里再写一次
		if (PipsServiceProcessor.getAllPIPSTemplates() == null) {
			new com.dordenia.pips.service.PIPTPService();
		}
	}

	@AfterAll
	static void stopDatabase() {
		server.shutdownNow();
	}

	/** 登录后的桌面，供之后的测试使用 */
	static ODeskTopModel desktop;

	/**
	 * Builds and starts a new ODeskTopView on the EDT, then returns its private deskTopModel by
	 * reflection once startup has returned.
	 */
	static ODeskTopModel start() throws Exception {
		final AtomicReference<ODeskTopView> view = new AtomicReference<ODeskTopView>();
		SwingUtilities.invokeAndWait(() -> {
			// 同一进程里再次启动：上一次的主窗口不再是程序的主窗口
			if (OBaseDesktopFrame.frame != null) {
				OBaseDesktopFrame.frame.dispose();
				OBaseDesktopFrame.frame = null;
			}
			view.set(new ODeskTopView());
			view.get().startup();
		});
		Field f = ODeskTopView.class.getDeclaredField("deskTopModel");
		f.setAccessible(true);
		return (ODeskTopModel) f.get(view.get());
	}

	/**
	 * The condition runs inside invokeAndWait so it reads UI state on the EDT. Any exception
	 * counts as not yet true, and after 60 s an AssertionError names what was awaited.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			final AtomicReference<Boolean> ok = new AtomicReference<Boolean>(false);
			SwingUtilities.invokeAndWait(() -> {
				try {
					ok.set(condition.call());
				} catch (Exception ex) {
					ok.set(false);
				}
			});
			if (ok.get()) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Depth-first, returning the first match in visit order, and only showing components count.
	 * With a text, only AbstractButtons whose text equals it match, so a non-button type given a
	 * text never matches.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isShowing()) {
				if (text == null || (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText()))) {
					return (T) c;
				}
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Waits until a showing OButtonEx with that text exists, then finds it again inside the EDT
	 * task that clicks it.
	 */
	static void click(Container root, String text) throws Exception {
		waitFor("button " + text, () -> find(root, OButtonEx.class, text) != null);
		onEdt(() -> find(root, OButtonEx.class, text).doClick());
	}

	/**
	 * 输入密码后按回车
	 */
	static void type(final javax.swing.JPasswordField field, final String text) throws Exception {
		// The field is disabled while an earlier login or unlock attempt runs, so typing waits
		// until it is enabled again. Enter is sent as a KEY_RELEASED event.
		waitFor("password field enabled", () -> field.isEnabled());
		onEdt(() -> {
			field.setText(text);
			field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					java.awt.event.KeyEvent.VK_ENTER, '\n'));
		});
	}

	@Test
	@Order(1)
	void firstRunGoesThroughTheWizardToTheDesktop() throws Exception {
		// 信息库客户端先注册了另一个用户
		Service.execute("PIPSSysService.userRegister", new JSONObject().put("lname", "lisi").put("uname", "李四").put("pwd", "lisi-pwd").put("roleid", "1"));
		// A user registered beforehand through the service does not count as the desktop's user:
		// start shows the init pane with no user.
		final ODeskTopModel model = start();
		assertNull(model.getUser());
		final Container init = model.getInitDesktopPane();
		assertNotNull(init);

		// Skips the guide, then chooses to register.
		click(init, "跳过");
		click(init, "注册");

		waitFor("registration pane", () -> find(init, OInitRegPane.class, null) != null);
		final OInitRegPane reg = find(init, OInitRegPane.class, null);
		// A 3-character password is refused, and the tip is expected to mention 6.
		onEdt(() -> {
			reg.getUserNameField().setText("张三");
			reg.getPasswordField().setText("123");
			reg.getConfirmField().setText("123");
			reg.getBtnNext().doClick();
		});
		assertTrue(reg.getTipText().contains("6"), reg.getTipText());
		onEdt(() -> {
			reg.getPasswordField().setText("secret1");
			reg.getConfirmField().setText("secret1");
			reg.getBtnNext().doClick();
		});

		// The first text field gets an email and the first date editor a birth date, which is
		// checked later against the active time period's profile.
		waitFor("personal information pane", () -> find(init, OInitPerInfoPane.class, null) != null);
		final OInitPerInfoPane info = find(init, OInitPerInfoPane.class, null);
		onEdt(() -> {
			find(info, OTextField.class, null).setText("zhangsan@example.com");
			find(info, ODatetimeEditor.class, null).setDate("1990-05-20");
		});
		click(info, "下一步");

		// 推荐模板的生活领域都在第3步里看得到
		waitFor("life domains", () -> find(init, OInitPipsSetPane.class, null) != null);
		// Each LifeDomainItem must lie fully within the pane's own size, and the item's name is
		// used as the failure message.
		onEdt(() -> {
			OInitPipsSetPane pips = find(init, OInitPipsSetPane.class, null);
			for (Component c : pips.getComponents()) {
				if (c instanceof LifeDomainItem) {
					assertTrue(new Rectangle(pips.getSize()).contains(c.getBounds()), ((LifeDomainItem) c).getName());
				}
			}
		});

		// Finishes the wizard.
		click(init, "完成");

		// The desktop is ready once the init pane is hidden and the user label shows the new name.
		waitFor("desktop", () -> !init.isVisible() && model.getLblUserName().getText() != null
				&& model.getLblUserName().getText().equals("张三"));
		// Registration is expected to set the system user, the information-base user and a time
		// period, leave the session pane hidden and show the taskbar.
		assertEquals("张三", DordeniaSystem.getInstance().getUser().getLname());
		assertEquals("张三", DordeniaSystem.getInstance().getPipsUser().getLoginname());
		assertNotNull(DordeniaSystem.getInstance().getTimePeriod());
		assertEquals("1990-05-20", OriDate.formatDate(PipsServiceProcessor.getActiveTimeperiod().getProfile().getBirthday(), "yyyy-MM-dd"));
		assertFalse(model.getSessionDesktopPane().isVisible());
		assertTrue(model.getTaskBar().isShowing());
	}

	@Test
	@Order(2)
	void laterRunRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		// A second start in the same process finds the registered user, so no init pane is built
		// and the session pane asks for the password.
		final ODeskTopModel model = start();
		assertNull(model.getInitDesktopPane());
		assertEquals("张三", model.getUser().getLname());
		final com.dordenia.framework.session.view.OSessionPanel session = model.getSessionDesktopPane().getSessionPanel();

		// A wrong password sets the error message and leaves the session pane visible.
		type(session.getModel().getPassword(), "wrong-password");
		waitFor("password error", () -> "输入密码不正确。".equals(session.getModel().getErrorMessage()));
		assertTrue(model.getSessionDesktopPane().isVisible());

		type(session.getModel().getPassword(), "secret1");
		// 登录线程先藏起会话面板，之后才写用户名
		waitFor("desktop after login", () -> !model.getSessionDesktopPane().isVisible()
				&& "张三".equals(model.getLblUserName().getText()));
		// 每个快捷方式在它画出的地方都点得到
		onEdt(() -> {
			// The centre of each shortcut in the first app area is hit-tested. The deepest
			// component there must descend from that shortcut, so nothing else covers it.
			Container area = (Container) model.getPanelAppPane().get(0);
			for (Component c : area.getComponents()) {
				if (c instanceof OAppShortCutBasePane) {
					Component hit = SwingUtilities.getDeepestComponentAt(area, c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2);
					assertTrue(SwingUtilities.isDescendingFrom(hit, c), c.getClass().getSimpleName());
				}
			}
		});
		// Kept for the tests ordered 3 to 5, which all need this logged-in desktop.
		desktop = model;
	}

	static void action(String name) throws Exception {
		// Runs a taskbar action by name from its ActionMap on the EDT, with a null event.
		onEdt(() -> desktop.getTaskBar().getActionMap().get(name).actionPerformed(null));
	}

	@Test
	@Order(3)
	void lockNeedsThePasswordToUnlock() throws Exception {
		final com.dordenia.framework.session.view.OSessionPanel session = desktop.getSessionDesktopPane().getSessionPanel();
		action("lock");
		assertTrue(desktop.getSessionDesktopPane().isVisible());
		// Locking shows the session pane again in the LOCKED state.
		assertEquals(OSessionModel.SessionState.LOCKED, session.getModel().getState());

		// 上一次登录的错误信息还在，所以等解锁线程结束（密码框重新可用）再看面板
		type(session.getModel().getPassword(), "nope-nope");
		waitFor("unlock refused", () -> session.getModel().getPassword().isEnabled()
				&& "输入密码不正确。".equals(session.getModel().getErrorMessage()));
		assertTrue(desktop.getSessionDesktopPane().isVisible());

		// The right password hides the session pane.
		type(session.getModel().getPassword(), "secret1");
		waitFor("unlocked", () -> !desktop.getSessionDesktopPane().isVisible());

		action("minDordenia");
		// ICONIFIED is one bit of the extended state, so it is tested with a mask. The frame is
		// restored afterwards so later tests work on a normal window.
		waitFor("minimised", () -> (desktop.getDesktopFrame().getExtendedState() & java.awt.Frame.ICONIFIED) != 0);
		onEdt(() -> desktop.getDesktopFrame().setExtendedState(java.awt.Frame.NORMAL));
	}

	/**
	 * 测试用的应用动作
	 */
	public static class RecordingAction {
		/**
		 * Static, so the test reads back what the action received without holding the instance
		 * that ran it.
		 */
		static Object[] received;

		public void record(Object[] data) {
			received = data;
		}
	}

	@Test
	@Order(4)
	void anAppOpensOnceWithATaskbarIconAndRunsItsAction() throws Exception {
		// The app frame is created asynchronously, so the test waits until it is registered and
		// showing, and the taskbar must then list one frame.
		onEdt(() -> OAppManager.getInstance().execApplication("OriSetting", null));
		waitFor("setting window", () -> desktop.getInternalFrames().get("OriSetting") != null
				&& desktop.getInternalFrames().get("OriSetting").isShowing());
		final OAppFrame setting = desktop.getInternalFrames().get("OriSetting");
		assertEquals(1, desktop.getTaskBar().getTaskBarActivePane().getFrameCount());

		// 再次打开得到的是同一个窗口，回到桌面后它又被放到前面
		action("backDesktop");
		// backDesktop iconifies the app frame, and opening the app again restores that same frame;
		// only one frame of its class exists.
		assertTrue(setting.isIcon());
		onEdt(() -> OAppManager.getInstance().execApplication("OriSetting", null));
		assertFalse(setting.isIcon());
		assertEquals(1, FrameManager.getInstance().queryFrameByClass(setting.getFrameClass()).size());

		// Registers the action record for OriSetting under the key appId_actionName as [method
		// name, class]. execAction is expected to call record with the given data array.
		desktop.getAppAcionList().put("OriSetting_record", java.util.Arrays.asList((Object) "record", RecordingAction.class));
		onEdt(() -> OAppManager.getInstance().execAction("OriSetting", "record", new Object[] { "page" }, true));
		assertEquals("page", RecordingAction.received[0]);

		// 关掉的窗口不再留在已打开的应用里
		onEdt(() -> setting.dispose());
		// Disposing the frame removes it from the desktop's open internal frames.
		assertNull(desktop.getInternalFrames().get("OriSetting"));
	}

	@Test
	@Order(5)
	void theTimePeriodSwitchIsRefusedWhileAnAppWindowIsOpen() throws Exception {
		// 结束当前时间阶段，得到第二个阶段，原来的阶段可切换回去
		final TimePeriod first = DordeniaSystem.getInstance().getTimePeriod();
		// Renamed before closing so the period can be matched by this name in the dialog's table.
		first.setName("大学阶段");
		JSONObject request = new JSONObject();
		request.put("timeperiod", first);
		Service.execute("OriExplorerService.closeTimeperiod", request, true);
		// At least two periods are expected because closing one yields a new active period while
		// the earlier one remains.
		assertTrue(PipsServiceProcessor.getAllTimeperiods().size() >= 2);
		final String active = PipsServiceProcessor.getActiveTimeperiod().getName();

		// An open app window, which is expected to block the switch.
		final OAppFrame app = new OAppFrame("应用", "TestApp", false, false);
		onEdt(() -> app.open());
		action("showTimeperiod");
		final OIsTimeperiodDialog dialog = (OIsTimeperiodDialog) FrameManager.getInstance().queryFrameByClass("OIsTimeperiodDialog").get(0);
		final OTableClick click = new OTableClick(dialog, first.getName());
		// Selecting the first period's row enables Yes.
		onEdt(click);
		assertTrue(dialog.getBtnYes().isEnabled());

		// With the app open, Yes leaves the active period unchanged, and any further dialog of
		// that class that appeared is closed.
		onEdt(() -> dialog.getBtnYes().doClick());
		assertEquals(active, PipsServiceProcessor.getActiveTimeperiod().getName());
		for (OBaseFrame f : FrameManager.getInstance().queryFrameByClass("OIsTimeperiodDialog")) {
			if (f != dialog) {
				onEdt(() -> f.close());
			}
		}

		// With the app closed, Yes switches back. The system, the user's active period id and the
		// taskbar label, which starts with the name's first character, all follow the switch.
		onEdt(() -> app.close());
		onEdt(() -> dialog.getBtnYes().doClick());
		assertEquals(first.getName(), PipsServiceProcessor.getActiveTimeperiod().getName());
		assertEquals(first.getName(), DordeniaSystem.getInstance().getTimePeriod().getName());
		assertEquals(first.getTpid(), DordeniaSystem.getInstance().getUser().getActivetp());
		assertTrue(desktop.getTaskBar().getTaskbarTimeperiod().getText().startsWith(first.getName().substring(0, 1)));
		// Close hides the dialog, so it no longer reports itself as opened.
		onEdt(() -> dialog.getBtnClose().doClick());
		assertFalse(dialog.isOpened());
	}

	/**
	 * 在时间阶段对话框的表格里点名为name的一行
	 */
	static class OTableClick implements Runnable {
		private OIsTimeperiodDialog dialog;
		private String name;

		OTableClick(OIsTimeperiodDialog dialog, String name) {
			this.dialog = dialog;
			this.name = name;
		}

		public void run() {
			// Takes the first showing JTable in the dialog and sends a left click 2 pixels inside
			// column 0 of each row whose value equals name, so every matching row is clicked.
			javax.swing.JTable table = find(dialog, javax.swing.JTable.class, null);
			for (int row = 0; row < table.getRowCount(); row++) {
				if (name.equals(table.getValueAt(row, 0))) {
					java.awt.Rectangle r = table.getCellRect(row, 0, true);
					table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
				}
			}
		}
	}
}
