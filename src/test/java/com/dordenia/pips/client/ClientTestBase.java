/*
 * Shared harness for the client UI tests. start() runs its setup once per JVM: it starts the
 * database through PipsTestBase and sets the look and feel. It installs a SecurityManager that
 * records System.exit in EXITS and blocks it while trapExit is set. It also starts a daemon thread
 * that answers every option pane with yes. loginWindow and mainFrame bring the client to a known
 * screen, starting OriPIPSClient on its own thread the first time. The other helpers run work on
 * the event thread (edt, onEdt, async) and poll open windows for components (visible, waitFor,
 * waitUntil, find).
 */
package com.dordenia.pips.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.dordenia.pips.service.PipsTestBase;

import de.bwaldvogel.mongo.MongoServer;

/**
 * 客户端测试共用：内存数据库、四个信息库服务、自动回答提示框，以及在窗口里找控件的办法。
 * 服务与用户工作区是进程内单例，所以只启动一次。
 */
final class ClientTestBase {

	/** 自动回答过的提示框内容（按出现顺序） */
	static final List<String> MESSAGES = new CopyOnWriteArrayList<String>();

	/** 拦下的 System.exit 状态码（只在 trapExit 为真时拦） */
	static final List<Integer> EXITS = new CopyOnWriteArrayList<Integer>();

	/**
	 * volatile because the test thread writes it while checkExit reads it on whichever thread
	 * calls System.exit.
	 */
	static volatile boolean trapExit = false;

	private static MongoServer server;

	private ClientTestBase() {
	}

	static synchronized void start() throws Exception {
		// Synchronized and guarded by the server field, so repeated or concurrent calls set
		// everything up only once.
		if (server != null) {
			return;
		}
		server = PipsTestBase.startDatabase();
		UIManager.setLookAndFeel("com.dordenia.pips.tool.gui.xplookandfeel.XPLookAndFeel");
		// checkPermission is empty, so the manager allows every other action. Only exit is
		// intercepted, and only while trapExit is set.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				if (trapExit) {
					EXITS.add(status);
					// Throwing stops the exit and unwinds through the caller's code; clickTrapped
					// in the client tests catches it.
					throw new SecurityException("exit " + status);
				}
			}
		});
		// A daemon thread, so the endless answering loop does not keep the JVM alive after the
		// tests.
		Thread answer = new Thread(ClientTestBase::answerOptionPanes, "answer-option-panes");
		answer.setDaemon(true);
		answer.start();
	}

	/**
	 * Read and set only under the ClientTestBase.class lock, so at most one client thread is ever
	 * started.
	 */
	private static boolean clientStarted = false;

	/** 登录窗口：客户端未启动则启动它，主窗口开着则先登出 */
	static OriUserLogin loginWindow() throws Exception {
		start();
		synchronized (ClientTestBase.class) {
			if (!clientStarted) {
				clientStarted = true;
				// 客户端的登录循环一直等着（如同它在 main 线程里），不能占着事件线程
				Thread client = new Thread(OriPIPSClient::new, "pips-client");
				client.setDaemon(true);
				client.start();
			}
		}
		OriPIPSMainFrame main = visible(OriPIPSMainFrame.class);
		if (main != null) {
			// The logout is posted without waiting, so the test thread goes on to poll for the
			// login window.
			async(() -> main.CustomActionCommand("user_logout"));
		}
		return waitFor(OriUserLogin.class);
	}

	/** 以 lname 用户进入主窗口：已开着就用它，用户不存在时经注册对话框注册 */
	static OriPIPSMainFrame mainFrame(String uname, String lname, String pwd) throws Exception {
		OriPIPSMainFrame main = visible(OriPIPSMainFrame.class);
		// An open main window is reused only when it is logged in with the requested login name.
		if (main != null && lname.equals(main.m_user.optString("lname"))) {
			return main;
		}
		OriUserLogin login = loginWindow();
		// A negative index means the login name is not in the user combo, so the user is
		// registered instead of logged in.
		int idx = onEdt(() -> login.m_combLname.getObjIndex("lname", lname));
		if (idx < 0) {
			// The click goes through async because it opens the registration dialog, which the
			// test fills in while it is open.
			async(() -> login.m_btnRegister.doClick());
			UserRegisterDlg reg = waitFor(UserRegisterDlg.class);
			async(() -> {
				reg.m_txtName.setText(uname);
				reg.m_txtLName.setText(lname);
				reg.m_txtPwd.setText(pwd);
				reg.m_txtConfirmPwd.setText(pwd);
				reg.m_btnOK.doClick();
			});
		} else {
			final int sel = idx;
			edt(() -> {
				login.m_combLname.setSelectedIndex(sel);
				login.m_txtPwd.setText(pwd);
				login.m_btnOK.doClick();
			});
		}
		// Gives null if the main window has not appeared within waitFor's limit of about 30
		// seconds.
		return waitFor(OriPIPSMainFrame.class);
	}

	/**
	 * 窗口已显示。窗口在构造中就进了窗口列表，那时 visible 还是组件的默认值 true、字段尚未赋值，
	 * 所以还要它已有 peer（isDisplayable，显示时才建）
	 */
	private static boolean shown(Window w) {
		return w.isDisplayable() && w.isVisible();
	}

	/** 当前可见的该类窗口或控件，没有则为null */
	static <T extends Component> T visible(Class<T> cls) throws Exception {
		return onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (shown(w)) {
					// A window that is itself of the class wins. Otherwise its component tree is
					// searched depth-first.
					T f = cls.isInstance(w) ? cls.cast(w) : find(w, cls);
					if (f != null) {
						return f;
					}
				}
			}
			return null;
		});
	}

	/**
	 * 提示框与确认框一律答“是”，并记下其内容。答过的框到它关掉（dispose）之前每轮再藏一次：
	 * 在别的线程里显示的框，答在它的模态循环开始之前时，循环要由再藏一次来结束
	 */
	private static void answerOptionPanes() {
		// Weak keys, so dialogs that have been collected drop out of the set without explicit
		// removal.
		Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
		while (true) {
			try {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					// The loop iterates over a copy because entries are removed inside it.
					for (Window w : answered.toArray(new Window[0])) {
						if (w.isDisplayable()) {
							w.setVisible(false);
						} else {
							answered.remove(w);
						}
					}
					for (Window w : Window.getWindows()) {
						JOptionPane pane = w instanceof JDialog && w.isVisible() ? find((JDialog) w, JOptionPane.class) : null;
						// UNINITIALIZED_VALUE means the pane has not been answered yet. Each pane
						// is recorded once, since setting its value below makes it fail this test
						// on later rounds.
						if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
							MESSAGES.add(String.valueOf(pane.getMessage()));
							answered.add(w);
							// Setting the value is what closes a dialog built by
							// JOptionPane.createDialog; the answered set then keeps hiding it
							// until it is disposed.
							pane.setValue(JOptionPane.YES_OPTION);
						}
					}
				});
			} catch (Exception ex) {
				// 下一轮再试
			}
		}
	}

	/**
	 * 把会打开模式对话框的动作投到事件线程上而不等它：对话框与提示框的模态循环都在事件线程里按打开的先后嵌套，
	 * 测试线程空着去填写、回答。返回的线程在动作做完时结束，可以 join
	 */
	static Thread async(Runnable r) {
		// The FutureTask lets another thread wait for r to finish after invokeLater has queued it.
		FutureTask<Void> task = new FutureTask<Void>(r, null);
		SwingUtilities.invokeLater(task);
		// The watcher only waits, so joining it waits until r has run, including any modal loop r
		// opened. Exceptions are printed, not rethrown.
		Thread t = new Thread(() -> {
			try {
				task.get();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Must not be called on the event thread, since invokeAndWait throws an Error there.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> ret = new AtomicReference<T>();
		AtomicReference<Exception> err = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Exceptions are caught inside the runnable and rethrown on the caller's thread as
				// they were, instead of arriving wrapped in InvocationTargetException.
				ret.set(c.call());
			} catch (Exception ex) {
				err.set(ex);
			}
		});
		if (err.get() != null) {
			throw err.get();
		}
		return ret.get();
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** 等到有可见窗口含有该类的控件，返回该控件；超时返回null */
	static <T extends Component> T waitFor(Class<T> cls) throws Exception {
		// 300 rounds of 100 ms allow about 30 seconds.
		for (int i = 0; i < 300; i++) {
			T c = visible(cls);
			if (c != null) {
				return c;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** 等到有可见窗口含有该类且合条件的控件，返回该控件；超时返回null */
	static <T extends Component> T waitFor(Class<T> cls, java.util.function.Predicate<T> cond) throws Exception {
		// 150 rounds of 100 ms allow about 15 seconds, half of what waitFor(Class) allows.
		for (int i = 0; i < 150; i++) {
			T c = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (shown(w)) {
						T f = findMatch(w, cls, cond);
						if (f != null) {
							return f;
						}
					}
				}
				return null;
			});
			if (c != null) {
				return c;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static <T> T findMatch(Container root, Class<T> cls, java.util.function.Predicate<T> cond) {
		for (Component c : root.getComponents()) {
			// Unlike find, a component of the right type that fails cond does not end the search;
			// its own children are still searched.
			if (cls.isInstance(c) && cond.test(cls.cast(c))) {
				return cls.cast(c);
			}
			if (c instanceof Container) {
				T f = findMatch((Container) c, cls, cond);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** 等待条件成立，超时返回false */
	static boolean waitUntil(Callable<Boolean> check) throws Exception {
		// 150 rounds of 100 ms, about 15 seconds; check runs on the event thread each time.
		for (int i = 0; i < 150; i++) {
			if (Boolean.TRUE.equals(onEdt(check))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	static <T> T find(Container root, Class<T> cls) {
		for (Component c : root.getComponents()) {
			// The root itself is not tested. Children are searched depth-first in component order,
			// and the first match wins.
			if (cls.isInstance(c)) {
				return cls.cast(c);
			}
			if (c instanceof Container) {
				T f = find((Container) c, cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** 自上次取后出现的最后一条提示 */
	static String lastMessage() {
		// Returns null when no message has been recorded yet.
		return MESSAGES.isEmpty() ? null : MESSAGES.get(MESSAGES.size() - 1);
	}
}
