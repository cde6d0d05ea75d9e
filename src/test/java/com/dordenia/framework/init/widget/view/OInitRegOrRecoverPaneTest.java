/*
 * Drives the desktop's first-run screens against an in-memory Mongo server and checks that the
 * chosen backup file reaches the restore. The test launches the desktop, clicks through to 恢复,
 * points the file picker at a temporary folder holding one .cybak file, selects it and confirms.
 * It then checks the exit status and the restore config written to the working directory. The
 * helpers run every Swing call on the event dispatch thread and poll the component tree, because
 * the screens appear asynchronously. A SecurityManager installed after launch turns System.exit
 * into a recorded status plus an exception, so the test JVM keeps running.
 */
package com.dordenia.framework.init.widget.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.base.view.DordeniaBaseApplication;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.view.ODeskTopView;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.listView.TableView;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The first run's 恢复 choice from the desktop start on an empty database: the .cybak file chosen
 * in the picker goes to the restore, which writes its config and exits with 2208.
 */
class OInitRegOrRecoverPaneTest {

	/**
	 * A fresh folder for each run; it holds only the one backup file, so the picker's first row is
	 * that file.
	 */
	@TempDir
	Path dir;

	static void onEdt(Runnable r) throws Exception {
		// invokeAndWait blocks until r has finished on the EDT; an exception thrown by r comes
		// back wrapped in InvocationTargetException and fails the caller.
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls the condition on the EDT every 200 ms for up to 30 s. A condition that throws, for
	 * example by casting or dereferencing a component that does not exist yet, counts as false and
	 * is retried. After the deadline it throws an AssertionError naming what.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// A new flag for each round, so a true result from an earlier round cannot be read
			// again.
			final AtomicBoolean ok = new AtomicBoolean();
			onEdt(() -> {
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

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(((AbstractButton) c).getText()))) {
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

	static void click(Container root, String text) throws Exception {
		// Waits until such a button shows, then looks it up again on the EDT at the moment of the
		// click.
		waitFor("button " + text, () -> find(root, AbstractButton.class, text) != null);
		onEdt(() -> find(root, AbstractButton.class, text).doClick());
	}

	@Test
	@SuppressWarnings("removal")
	void recoverHandsTheChosenBackupFileToTheRestore() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		// bind() picks a free port, and the DAO is pointed at it before ServiceBus loads the
		// services, so everything launched afterwards talks to this server.
		SQLService.getDao().execute("set host = 127.0.0.1:" + server.bind().getPort());
		ServiceBus.loadAllService();
		final File cybak = dir.resolve("张三_慧影系统备份文件_20261201.cybak").toFile();
		// One byte is enough, because this test checks only that the file's path reaches the
		// restore config and never reads the contents.
		Files.write(cybak.toPath(), new byte[] { 1 });
		// A copy-on-write list, because checkExit may run on a thread other than the test thread
		// that reads the list.
		final List<Integer> exits = new CopyOnWriteArrayList<Integer>();
		SecurityManager old = System.getSecurityManager();
		try {
			onEdt(() -> {
				// Clears a desktop frame left by an earlier test in the same JVM, so find cannot
				// match its components.
				if (OBaseDesktopFrame.frame != null) {
					OBaseDesktopFrame.frame.dispose();
					OBaseDesktopFrame.frame = null;
				}
			});
			DordeniaBaseApplication.launch(ODeskTopView.class, new String[0]);
			// An empty task queued behind the launch's EDT work; waiting for it means that work
			// has run before the exit interceptor is installed.
			onEdt(() -> {
			});
			// after the start: the desktop frame's close operation asks about exit 0
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					// Records the status and then throws, so the JVM stays up and the code that
					// called exit stops there.
					exits.add(status);
					throw new SecurityException("exit " + status);
				}
			});
			// The first-run panes and windows are searched under the desktop pane, so it is the
			// root for every lookup.
			final Container init = FrameManager.getInstance().getDesktopPane();
			// The clicks follow the screens in order: 跳过 must be done before 恢复 is shown.
			click(init, "跳过");
			click(init, "恢复");
			waitFor("file picker", () -> find(init, OLocalSelectFilesWindow.class, null) != null);
			final OLocalSelectFilesWindow picker = find(init, OLocalSelectFilesWindow.class, null);
			onEdt(() -> {
				FileItem item = new FileItem();
				item.setPath(dir.toString());
				item.setSource(DataSource.System);
				// Loads the temporary folder's listing straight into the picker instead of
				// navigating to it.
				picker.changeFilePath(dir.toString(), item);
			});
			onEdt(() -> {
				// Selects row 0 and delivers a left-button release, with a click count of 1, 5 px
				// inside cell (0,0). The picker then sees that row as chosen when OK is pressed.
				JTable table = ((TableView) picker.getTablePane().getViewList().get(0)).getTable();
				table.setRowSelectionInterval(0, 0);
				Rectangle cell = table.getCellRect(0, 0, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
				picker.getBtnOK().doClick();
			});
			waitFor("confirmation", () -> find(init, OConfirmFrame.class, null) != null);
			// Presses the confirmation's OK through its handler method instead of a button click.
			onEdt(() -> find(init, OConfirmFrame.class, null).btnOkClick());
			// The exit may come from another thread, so the test polls every 50 ms for up to 5 s.
			// The list must then hold exactly one status, 2208.
			long end = System.currentTimeMillis() + 5000;
			while (exits.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals(Arrays.asList(2208), exits);
			Properties restore = new Properties();
			// restore_config.txt is read from the working directory as UTF-8 properties, so the
			// Chinese characters in the chosen file's name compare exactly with srcpath.
			try (Reader in = new InputStreamReader(new FileInputStream("restore_config.txt"), "utf-8")) {
				restore.load(in);
			}
			assertEquals(cybak.getPath(), restore.getProperty("srcpath"));
		} finally {
			// The original security manager goes back first, and both files are removed from the
			// working directory, so later tests start without them.
			System.setSecurityManager(old);
			new File("restore_config.txt").delete();
			new File("exit_restore.lock").delete();
			onEdt(() -> {
				OBaseDesktopFrame.frame.dispose();
				OBaseDesktopFrame.frame = null;
			});
			server.shutdownNow();
		}
	}
}
