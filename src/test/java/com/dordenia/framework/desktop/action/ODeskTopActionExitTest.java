/*
 * Runs ExitRun in a separate JVM with the same classpath. ExitRun builds a minimal desktop, fires
 * the exitDordenia action and clicks Yes on the confirm frame it opens. The parent test expects
 * the child to end with status 0 within 15 seconds and to leave exit_normal.lock in the working
 * directory, which the test then deletes.
 */
package com.dordenia.framework.desktop.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.widget.view.OShortcutMenuGlassPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * 退出：确认后程序结束（在另一个进程里运行，因为退出会结束整个进程）
 */
class ODeskTopActionExitTest {

	/**
	 * 在桌面层上点"退出"并确认
	 */
	public static class ExitRun {
		public static void main(String[] args) throws Exception {
			// The first EDT task builds the frame and fires the action. The confirm frame is
			// looked up in a second task, so the first has fully finished before the lookup.
			SwingUtilities.invokeAndWait(() -> {
				ODeskTopModel model = new ODeskTopModel();
				OBaseDesktopPane pane = new OBaseDesktopPane();
				pane.setBounds(0, 0, 800, 600);
				JFrame frame = new JFrame();
				frame.getLayeredPane().add(pane);
				frame.setSize(800, 600);
				frame.setVisible(true);
				model.setDesktopPane(pane);
				model.setShortCutMenu(new OShortcutMenuGlassPane());
				FrameManager.getInstance().setDesktopPane(pane);
				new ODeskTopAction(model, null).get("exitDordenia").actionPerformed(null);
			});
			SwingUtilities.invokeAndWait(() -> {
				// Frames are looked up by the class name exitDordenia, and the count is logged
				// before the first one is cast and its Yes button clicked.
				List<OBaseFrame> confirm = FrameManager.getInstance().queryFrameByClass("exitDordenia");
				System.out.println("confirm frames: " + confirm.size());
				((com.dordenia.framework.widget.basic.frame.OConfirmFrame) confirm.get(0)).getBtnYes().doClick();
			});
			// The sleep outlasts the parent's 15-second wait, so the child can pass only by
			// exiting from the confirm click; "still running" in the log shows it did not.
			Thread.sleep(20000);
			System.out.println("still running");
		}
	}

	@Test
	void exitAfterConfirmEndsTheProgram() throws Exception {
		// The file is relative to the working directory, which the child inherits from the test.
		File lock = new File("exit_normal.lock");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ExitRun.class.getName());
		pb.redirectErrorStream(true);
		// The child's stdout and stderr both go to target/exit-run.log.
		pb.redirectOutput(new File("target/exit-run.log"));
		Process p = pb.start();
		// If the child is still alive after 15 s, waitFor returns false and the test fails.
		assertTrue(p.waitFor(15, TimeUnit.SECONDS), "the program did not end after the exit was confirmed");
		assertEquals(0, p.exitValue());
		assertTrue(lock.exists(), "normal exit leaves exit_normal.lock for the launcher");
		lock.delete();
	}
}
