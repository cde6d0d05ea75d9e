/*
 * Shared setup for explorer tests: it starts the in-memory database once, creates the explorer
 * service, registers and logs in a test user, and records the active time period. It then builds a
 * visible Swing desktop on the event thread, hands it to FrameManager, and only then creates
 * OAppManager with a Desk. Desk opens applications and runs their actions from the registry.
 * stop() closes all frames, disposes the window and shuts down the database.
 */
package com.dordenia.app.explorer.percept;

import static com.dordenia.pips.service.PipsTestBase.req;

import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.OBaseDesktopAction;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.PipsServiceProcessor;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.pips.service.PipsTestBase;
import com.dordenia.platform.bus.Service;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import de.bwaldvogel.mongo.MongoServer;

/**
 * 资源管理器测试共用：内存数据库、信息库服务与资源管理器服务、已登录的用户，
 * 以及一个按注册表打开应用、调用应用动作的桌面（与桌面的openApplication、openAction做法相同）
 */
final class ExplorerDesk {

	private static MongoServer server;

	private static JFrame window;

	private ExplorerDesk() {
	}

	/**
	 * Repeated calls return early while the server is running; stop() resets server to null, so a
	 * later start() builds everything again.
	 */
	static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = PipsTestBase.startDatabase();
		new OriExplorerService();
		// The user must be registered before the login, because the login uses the same name and
		// password.
		Service.execute("OriExplorerService.userRegister", req("lname", "tester", "uname", "测试", "pwd", "pwd1", "roleid", "", "istpl", "dordenia"));
		Service.execute("OriExplorerService.userLogin", req("lname", "tester", "pwd", "pwd1"));
		// 桌面登录后记下当前时间段
		DordeniaSystem.getInstance().setTimePeriod(PipsServiceProcessor.getActiveTimeperiod());

		// invokeAndWait blocks until the desktop pane is set on FrameManager, so OAppManager and
		// any frame opened afterwards find it.
		SwingUtilities.invokeAndWait(() -> {
			window = new JFrame();
			DordeniaBaseDesktopPane desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1280, 800);
			window.setVisible(true);
			FrameManager.getInstance().setDesktopPane(desktop);
		});
		new OAppManager(new Desk());
	}

	/** 关掉打开的窗口与数据库 */
	static synchronized void stop() throws Exception {
		// Frames are closed on the event thread before the window holding them is disposed; the
		// database is shut down last.
		SwingUtilities.invokeAndWait(() -> {
			for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
				f.close();
			}
			window.dispose();
		});
		server.shutdownNow();
		server = null;
	}

	/**
	 * 桌面：窗口按注册表建立，同一应用只开一个；动作按注册表取类与方法后反射调用
	 */
	static class Desk extends OBaseDesktopAction {

		private DesktopInformationLoad info = new DesktopInformationLoad();

		/**
		 * Open frames by application name, used to reuse one frame per application.
		 */
		private Map<String, OBaseFrame> frames = new HashMap<String, OBaseFrame>();

		@Override
		public void openApplication(String appName, Object[] data) {
			OBaseFrame frame = frames.get(appName);
			// An application that is already open is only brought to the front, and data is
			// ignored in that case.
			if (frame != null && frame.isOpened()) {
				frame.active();
				return;
			}
			frame = info.launchApplication(appName, data);
			frames.put(appName, frame);
			frame.open();
		}

		@Override
		public void openAction(String appName, String actionId, Object[] data, boolean openFlag) {
			try {
				if (openFlag) {
					openApplication(appName, null);
				}
				// The registry entry holds the method name at index 0 and the class at index 1.
				// The method must be public and take a single Object[], and the class needs a
				// public no-argument constructor, since a new instance is made on every call.
				List<Object> action = info.launchAppAction(appName, actionId, data);
				Class<?> cls = (Class<?>) action.get(1);
				Method m = cls.getMethod((String) action.get(0), Object[].class);
				// data is wrapped in an outer array so reflection passes it as the one Object[]
				// argument instead of spreading it; any failure is rethrown unchecked.
				m.invoke(cls.getConstructor().newInstance(), new Object[] { data });
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}
}
