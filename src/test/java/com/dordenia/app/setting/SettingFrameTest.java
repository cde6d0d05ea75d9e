/*
 * Drives the settings app end to end. A one-time setup starts an in-memory database and registers
 * the same user twice: once with the system manager and once with the explorer service. It then
 * loads the application registry and puts a visible desktop pane into FrameManager. Before each
 * test, the previous settings frame is closed and a new one is launched from the registry as
 * "OriSetting". Tests reach pages through the registered selectLeftMenuItem action and drive
 * widgets on the event dispatch thread with invokeAndWait. They then check the properties files,
 * the stored user and the services. The static fields are shared by all tests, so state a test
 * leaves behind (the changed password, the current time period, the written files) is still there
 * for the tests after it.
 */
package com.dordenia.app.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.setting.event.CustomChangeEvent;
import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.util.SysManagerServiceProcessor;
import com.dordenia.app.setting.view.page.AccountSettingPage;
import com.dordenia.app.setting.view.page.GeneralSettingPage;
import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.pips.service.PipsTestBase;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

import de.bwaldvogel.mongo.MongoServer;

/**
 * The settings app as the desktop starts it from the registry, on an in-memory database with a
 * registered user; runs under Xvfb.
 */
class SettingFrameTest {

	/**
	 * In-memory MongoDB server, started once before all tests and shut down after them.
	 */
	static MongoServer server;
	/**
	 * The registry launches the settings frame before each test and also looks up the frame's
	 * registered actions.
	 */
	static DesktopInformationLoad registry;
	static JFrame window;
	/**
	 * Replaced before each test; the previous instance is closed first so that only one settings
	 * frame is open at a time.
	 */
	static SettingFrame frame;

	@BeforeAll
	static void start() throws Exception {
		server = PipsTestBase.startDatabase();
		// Both services are constructed only for their side effects and the instances are
		// discarded; the Service.execute calls below reach the explorer service by names such as
		// "OriExplorerService.userRegister".
		new OriExplorerService();
		new DordeniaSysManageService();

		DordeniaUser user = new DordeniaUser();
		user.setLname("zhang");
		user.setUname("张三");
		user.setPwd("mima11");
		user.setProvince("北京");
		user.setCity("北京");
		// The id returned by registration is stored on the user before it becomes the current
		// user, so the account test can compare it with what userLogin returns.
		user.setId(SysManagerServiceProcessor.getInstance().userRegister(user));
		DordeniaSystem.getInstance().setUser(user);
		// The same login and password are registered a second time on the explorer side, with an
		// empty role id and the "dordenia" template, so a password change can be checked on both
		// sides.
		Service.execute("OriExplorerService.userRegister", new JSONObject().put("lname", "zhang").put("uname", "张三")
				.put("pwd", "mima11").put("roleid", "").put("istpl", "dordenia"), true);
		// Looks up the explorer-side user by login name with status 0 and makes it the current
		// PIPS user.
		DordeniaSystem.getInstance().setPipsUser((PipsUser) Service.execute("OriExplorerService.lookUserInfos",
				new JSONObject().put("lname", "zhang").put("status", 0), true));

		registry = new DesktopInformationLoad();
		new OSettingManager(registry.getDordeniaClients());
		// invokeAndWait blocks until the window is shown and FrameManager holds the desktop pane,
		// so every launched frame and confirm dialog has somewhere to appear.
		onEdt(() -> {
			window = new JFrame();
			DordeniaBaseDesktopPane desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1200, 800);
			window.setVisible(true);
			FrameManager.getInstance().setDesktopPane(desktop);
		});
	}

	@AfterAll
	static void stop() throws Exception {
		onEdt(() -> window.dispose());
		server.shutdownNow();
		// Removes the file the general page writes, relative to the working directory.
		new File("data/setting/general.properties").delete();
	}

	@BeforeEach
	void openSettings() throws Exception {
		// Closing and relaunching in one EDT task means each test starts on a fresh frame showing
		// its default page; on the first run frame is still null.
		onEdt(() -> {
			if (frame != null) {
				frame.close();
			}
			frame = (SettingFrame) registry.launchApplication("OriSetting", null);
			frame.open();
			frame.validate();
		});
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static Component page() {
		return frame.getWorkpane().getComponent(0);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isVisible() && (text == null || text.equals(((javax.swing.AbstractButton) c).getText()))) {
				return (T) c;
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
	 * The registered selectLeftMenuItem action, called the way the desktop's openAction calls it
	 */
	static void runAction(String itemid) throws Exception {
		// The registry hands back the action as a list: element 0 is the method name and element 1
		// the class. A new instance is made for each call.
		List<Object> action = registry.launchAppAction("OriSetting", "selectLeftMenuItem", null);
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("itemid", itemid);
		onEdt(() -> {
			try {
				Class<?> cls = (Class<?>) action.get(1);
				// The outer array is invoke's varargs and the inner one is the method's single
				// Object[] parameter, holding the message map.
				cls.getMethod((String) action.get(0), Object[].class).invoke(cls.getConstructor().newInstance(), new Object[] { new Object[] { msg } });
			} catch (Exception ex) {
				// Checked reflection failures are rethrown unchecked; invokeAndWait then delivers
				// them to the test as an InvocationTargetException.
				throw new RuntimeException(ex);
			}
		});
	}

	@Test
	void opensOnGeneralAndTheRegisteredActionSelectsAPage() throws Exception {
		assertEquals(8, frame.getMenu().getModel().getCount());
		assertTrue(page() instanceof GeneralSettingPage);
		assertTrue(SettingCache.getSettingFrame() == frame);

		runAction("OriSetting.AccountSettingPage");
		assertTrue(page() instanceof AccountSettingPage);
		assertEquals("OriSetting.AccountSettingPage", frame.getMenu().getModel().getSelectedId());

		runAction("OriChannel.ChannelSettingPage");
		// Compared by simple name because that page's class, reached through the OriChannel item
		// id, is not imported here.
		assertEquals("ChannelSettingPage", page().getClass().getSimpleName());

		onEdt(() -> frame.close());
		assertFalse(frame.isOpened());
		// Closing the frame clears the cached frame that was set when it opened.
		assertNull(SettingCache.getSettingFrame());
	}

	@Test
	void generalPageSavesDateStyleAndLocation() throws Exception {
		final GeneralSettingPage general = (GeneralSettingPage) page();
		final List<OButtonEx> saves = new java.util.ArrayList<OButtonEx>();
		onEdt(() -> {
			// Only the page's direct children are scanned, so the list holds its save buttons in
			// component order. Index 0 saves the date style and index 1 the location, as the steps
			// below use them.
			for (Component c : general.getComponents()) {
				if (c instanceof OButtonEx) {
					saves.add((OButtonEx) c);
				}
			}
			// The save button is disabled until a value changes, enabled after the change and
			// disabled again once clicked.
			assertFalse(saves.get(0).isEnabled());
			OComboBox dateStyle = find(general, OComboBox.class, null);
			dateStyle.setSelectedIndex(2);
			assertTrue(saves.get(0).isEnabled());
			saves.get(0).doClick();
			assertFalse(saves.get(0).isEnabled());

			// The province combo is taken by its fixed position, child 7, so reordering the page's
			// children changes which component this reaches.
			OComboBox province = (OComboBox) general.getComponent(7);
			province.setSelectedItem("广东");
			assertTrue(saves.get(1).isEnabled());
			general.getComboBoxCity().setSelectedItem("深圳");
			saves.get(1).doClick();
		});
		// Read after the EDT task returns, because the save click writes the file inside that
		// task.
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream("data/setting/general.properties")) {
			props.load(in);
		}
		// Index 2 chosen above is stored as the string "2".
		assertEquals("2", props.getProperty("datestyle"));
		DordeniaUser stored = SysManagerServiceProcessor.getInstance().getDefaultUser();
		assertEquals("广东", stored.getProvince());
		assertEquals("深圳", stored.getCity());
	}

	// 改日期样式、时制：监听者先收到可保存，再收到所改的那一项
	@Test
	void dateStyleAndTimeFormatChangesReachTheModelsListeners() throws Exception {
		// A standalone model, so only the listener added here receives the events.
		GeneralPageModel model = new GeneralPageModel();
		List<CustomChangeEvent.ChangeEventType> types = new java.util.ArrayList<CustomChangeEvent.ChangeEventType>();
		model.addChangeListener(e -> types.add(((CustomChangeEvent) e).getType()));
		model.setDateStyle(GeneralPageModel.DateStyle.LONG);
		model.setTimeformat(GeneralPageModel.TimeFormat.HOUR12);
		// Each setter fires two events, BUTTON first and then the field's own type, giving four
		// events for two calls.
		assertEquals(java.util.Arrays.asList(CustomChangeEvent.ChangeEventType.BUTTON, CustomChangeEvent.ChangeEventType.DATESTYLE,
				CustomChangeEvent.ChangeEventType.BUTTON, CustomChangeEvent.ChangeEventType.HOURS), types);
	}

	@Test
	@SuppressWarnings("removal")
	void pipsOperationPageHandsBackupAndRestoreToTheServiceThenExits() throws Exception {
		// The operation page is given a current, active time period before it opens.
		TimePeriod tp = new TimePeriod();
		tp.setCurrent(true);
		tp.setActive(true);
		DordeniaSystem.getInstance().setTimePeriod(tp);
		// Thread-safe list because exits can be requested off the test thread; the loop below
		// polls it.
		final List<Integer> exits = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
		SecurityManager old = System.getSecurityManager();
		// Permits everything except exit. Each System.exit status is recorded and then refused
		// with a SecurityException, so the JVM keeps running and the statuses can be asserted.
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
		// The temp file's ".cybak" suffix makes it a valid restore source; the same path with
		// ".txt" appended is the case the page refuses.
		File cybak = File.createTempFile("backup", ".cybak");
		// Config and lock files the page writes in the working directory; they are deleted in the
		// finally block.
		String[] written = { "backup_config.txt", "restore_config.txt", "exit_backup.lock", "exit_restore.lock" };
		try {
			runAction("OriSetting.PipsOperationSettingPage");
			final Container page = (Container) page();
			final AtomicReference<String> refused = new AtomicReference<String>();
			onEdt(() -> {
				// Each button opens a confirm dialog on the desktop pane; btnOkClick accepts it.
				find(page, OButtonEx.class, "立即备份").doClick();
				find(FrameManager.getInstance().getDesktopPane(), OConfirmFrame.class, null).btnOkClick();
				find(page, OTextField.class, null).setText(cybak.getPath() + ".txt");
				find(page, OButtonEx.class, "立即还原").doClick();
				// The refusal text is read from the page's last child, a JLabel, right after the
				// refused click.
				refused.set(((JLabel) page.getComponent(page.getComponentCount() - 1)).getText());
				find(page, OTextField.class, null).setText(cybak.getPath());
				find(page, OButtonEx.class, "立即还原").doClick();
				find(FrameManager.getInstance().getDesktopPane(), OConfirmFrame.class, null).btnOkClick();
			});
			assertEquals("还原文件必须是以.cybak结尾的备份文件", refused.get());
			Properties backup = load("backup_config.txt");
			assertTrue(backup.getProperty("destpath").startsWith(new File("backup").getAbsolutePath()), backup.getProperty("destpath"));
			assertEquals(cybak.getPath(), load("restore_config.txt").getProperty("srcpath"));
			// Polls for up to 5 s in 50 ms steps, since both exit requests may arrive after the
			// EDT task has returned.
			long end = System.currentTimeMillis() + 5000;
			while (exits.size() < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			// The backup's exit status must come before the restore's.
			assertEquals(java.util.Arrays.asList(2207, 2208), exits);
		} finally {
			System.setSecurityManager(old);
			cybak.delete();
			for (String name : written) {
				new File(name).delete();
			}
		}
	}

	static Properties load(String name) throws Exception {
		Properties props = new Properties();
		// Read through a UTF-8 reader because Properties.load on a raw stream decodes ISO-8859-1,
		// which would garble non-Latin values.
		try (java.io.Reader in = new java.io.InputStreamReader(new FileInputStream(name), "utf-8")) {
			props.load(in);
		}
		return props;
	}

	@Test
	void accountPageRefusesAWrongOldPasswordAndChangesThePassword() throws Exception {
		runAction("OriSetting.AccountSettingPage");
		final AccountSettingPage account = (AccountSettingPage) page();
		final AtomicReference<String> oldErr = new AtomicReference<String>();
		onEdt(() -> {
			// The old password is checked as it is set. A wrong one fills the error label and
			// keeps the new-password field disabled, and the right one enables it.
			account.getPassOldPass().setText("wrong1");
			oldErr.set(account.getLabelOldPass().getText());
			assertFalse(account.getPassFieldNewPass().isEnabled());

			account.getPassOldPass().setText("mima11");
			assertTrue(account.getPassFieldNewPass().isEnabled());
			account.getPassFieldNewPass().setText("mima22");
			account.getPassFieldReNewPass().setText("mima22");
			assertTrue(account.getButtonSave().isEnabled());
			account.getButtonSave().doClick();
		});
		assertEquals("原密码不正确", oldErr.get());
		// The new password must log in with the system manager, returning the current user's id,
		// and also with the explorer service.
		assertEquals(DordeniaSystem.getInstance().getUser().getId(), SysManagerServiceProcessor.getInstance().userLogin("zhang", "mima22"));
		assertNotNull(Service.execute("OriExplorerService.userLogin", new JSONObject().put("lname", "zhang").put("pwd", "mima22"), true));
	}
}
