/*
 * Exercises FrameManager with a real JFrame whose content pane is a DordeniaBaseDesktopPane.
 * Before each test, that pane and a fresh FrameIconPane are registered in the shared singleton.
 * The tests cover reopening an app frame of the same class, closing through an executer while the
 * system is locked, and the confirm and alert buttons. All Swing work runs inside invokeAndWait.
 * Teardown closes every registered frame so the singleton is empty again for the next test.
 */
package com.dordenia.framework.internalframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrameManagerTest {

	/**
	 * Recreated for each test by setUp and disposed in tearDown.
	 */
	private JFrame window;
	private DordeniaBaseDesktopPane desktop;
	private FrameIconPane iconPane;

	@BeforeEach
	void setUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window = new JFrame();
			desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1000, 700);
			window.setVisible(true);
			iconPane = new FrameIconPane();
			// The manager is a singleton shared by all tests, so it is pointed at the new desktop
			// each time.
			FrameManager.getInstance().setDesktopPane(desktop);
			FrameManager.getInstance().setFrameIconPane(iconPane);
		});
	}

	@AfterEach
	void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
				// The executer is removed first, so a doBeforeClose that refuses to close cannot
				// keep the frame open during teardown.
				f.setFrameExecuter(null);
				f.close();
			}
			window.dispose();
		});
	}

	@Test
	void openingTheSameAppAgainBringsTheOpenWindowToTheFront() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			OAppFrame first = new OAppFrame("设置", "OriSetting", true, false);
			first.open();
			// Iconifies every frame, so the reopen below must restore the first frame rather than
			// find it already visible.
			FrameManager.getInstance().iconAllFrames();
			assertFalse(first.isVisible());

			OAppFrame second = new OAppFrame("设置", "OriSetting", true, false);
			// Same title and class name as first. The manager keeps first as the only registered
			// frame and shows, selects and de-iconifies it. second is never opened, and the icon
			// pane holds a single entry.
			second.open();
			assertEquals(1, FrameManager.getInstance().queryFrameByClass("OriSetting").size());
			assertSame(first, FrameManager.getInstance().queryFrameByClass("OriSetting").get(0));
			assertTrue(first.isVisible() && first.isSelected() && !first.isIcon());
			assertFalse(second.isOpened());
			assertEquals(1, iconPane.getFrameCount());
			// dialogs of the same class do not hide each other
			new ONormalFrame("一", "OriSetting", false, null).open();
			new ONormalFrame("二", "OriSetting", false, null).open();
			assertEquals(3, FrameManager.getInstance().queryFrameByClass("OriSetting").size());
		});
	}

	@Test
	void closeAsksTheExecuterFirstAndReleasesTheLock() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AtomicInteger after = new AtomicInteger();
			// A one-element array, so the test can flip the flag that the anonymous executer
			// reads.
			boolean[] canClose = { false };
			ONormalFrame dialog = new ONormalFrame("重置密码", "showFindAnswer", true, new boolean[] { true, true, false });
			// While canClose is false, doBeforeClose does nothing and the close is refused. Once
			// it is true, the executer disables itself and calls close again, and that second call
			// goes through without asking again.
			dialog.setFrameExecuter(new OBaseFrameExecuter() {
				public void doBeforeClose() {
					if (canClose[0]) {
						setDoBeforeCloseEnabled(false);
						getFrame().close();
					}
				}

				public void doAfterClose() {
					after.incrementAndGet();
				}
			});
			dialog.open();
			dialog.lockSystem(true);
			assertTrue(dialog.isSystemLocked());
			// A height above zero shows that the dialog's work pane has been laid out after open.
			assertTrue(dialog.getWorkpane().getHeight() > 0);

			// Both the No button and the default close action pass through doBeforeClose, so with
			// canClose false the dialog stays open.
			dialog.getBtnNo().doClick();
			dialog.doDefaultCloseAction();
			assertTrue(dialog.isOpened());
			canClose[0] = true;
			// This close succeeds: the system lock is released, doAfterClose runs exactly once,
			// and neither the manager nor the desktop holds a frame.
			dialog.close();
			assertFalse(dialog.isOpened());
			assertFalse(dialog.isSystemLocked());
			assertEquals(1, after.get());
			assertTrue(FrameManager.getInstance().getAllFrames().isEmpty());
			assertEquals(0, desktop.getComponentCount());
		});
	}

	@Test
	void confirmButtonsRunTheirHandlersAndAnAlertLocksItsOwner() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AtomicInteger ok = new AtomicInteger();
			// btnOkClick is overridden to only count calls; afterwards the confirm is still open
			// and reports isOkClicked.
			OConfirmFrame confirm = new OConfirmFrame("退出", "exitDordenia", "确定要退出系统吗？",
					OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
				public void btnOkClick() {
					ok.incrementAndGet();
				}
			};
			confirm.open();
			OAlertFrame alert = new OAlertFrame("提示", "exitDordenia", "启用失败");
			alert.open();
			// Locking the confirm makes alert its anti-select frame and shows its glass pane to
			// block input; closing the alert with Yes hides the glass pane again.
			alert.lockFrame(confirm);
			assertSame(alert, confirm.getAntiSelectFrame());
			assertTrue(confirm.getGlassPane().isVisible());
			alert.getBtnYes().doClick();
			assertFalse(alert.isOpened());
			assertFalse(confirm.getGlassPane().isVisible());

			confirm.getBtnYes().doClick();
			assertEquals(1, ok.get());
			assertTrue(confirm.isOpened() && confirm.isOkClicked());
			// No closes the confirm without calling btnOkClick.
			confirm.getBtnNo().doClick();
			assertFalse(confirm.isOpened());
		});
	}
}
