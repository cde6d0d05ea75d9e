/*
 * Drives the explorer window end to end under JUnit, with methods run in @Order sequence against
 * one static PerceptFrame opened before all tests. Each test acts like a user by sending synthetic
 * mouse or action events on the Swing event thread, or by calling the backend through
 * Service.execute. It then polls with waitFor until the model path, the ExplorerUIModel running
 * flag or the waiting panel settle. Helpers find a node's point on a circle, an internal frame by
 * class, and components nested in a container. Later tests start from what earlier ones left, such
 * as the window's current path and snippets already created under LIFE_3, so the order matters.
 */
package com.dordenia.app.explorer.percept;

import static com.dordenia.pips.service.PipsTestBase.req;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.ONewLabelAlertDialog;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.shortcut.AccountCertificateShortcut;
import com.dordenia.app.explorer.percept.shortcut.NewIsShortcut;
import com.dordenia.app.explorer.percept.shortcut.controller.NewIsShortCutControl;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsTree;
import com.dordenia.app.explorer.percept.shortcut.AddressBookShortcut;
import com.dordenia.app.explorer.percept.shortcut.AdvisoryPlanShortcut;
import com.dordenia.app.explorer.percept.shortcut.DataCollectionShortcut;
import com.dordenia.app.explorer.percept.shortcut.DiaryShortcut;
import com.dordenia.app.explorer.percept.shortcut.EventLogShortcut;
import com.dordenia.app.explorer.percept.shortcut.FeelShortcut;
import com.dordenia.app.explorer.percept.shortcut.MemoShortcut;
import com.dordenia.app.explorer.percept.shortcut.PlanAndDesignShortcut;
import com.dordenia.app.explorer.percept.shortcut.ReportShortcut;
import com.dordenia.app.explorer.percept.shortcut.StudyNotesShortcut;
import com.dordenia.app.explorer.percept.shortcut.TodolistShortcut;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.platform.bus.Service;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * 资源管理器窗口：从桌面打开，在圆上逐级进入与返回，快捷方式经perceptAction打开，数据事件回到窗口。
 * 在Xvfb下运行（DISPLAY=:99）。
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PerceptFrameTest {

	/**
	 * A second-level path: the root "生活内容" plus one dash-separated segment, reached by one click
	 * on the circle from the root.
	 */
	static final String LIFE_2 = "生活内容-一般信息";

	/**
	 * A third-level path: LIFE_2 plus one more segment; several tests open its snippet table or
	 * create snippets under it.
	 */
	static final String LIFE_3 = "生活内容-一般信息-一般备忘杂记";

	/**
	 * Set once in openExplorer and shared by every test, so each test begins in whatever state the
	 * previous one left the window.
	 */
	static PerceptFrame frame;

	@BeforeAll
	static void openExplorer() throws Exception {
		ExplorerDesk.start();
		OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
		// getCurrent must return the window the launch just opened; assertNotNull fails setup at
		// once if there is none.
		frame = PerceptFrame.getCurrent();
		assertNotNull(frame);
		// Setup ends only when the model is at the root path and ExplorerUIModel no longer reports
		// running, so the first test clicks a settled circle.
		waitFor(() -> "生活内容".equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning());
	}

	@AfterAll
	static void closeExplorer() throws Exception {
		ExplorerDesk.stop();
	}

	/**
	 * Polls the check on the event thread, which owns the Swing state it reads, every 100 ms for
	 * up to 15 seconds; an exception from the check counts as not yet true. After the deadline the
	 * check runs once more, now on the calling thread, and the test fails with "condition not
	 * reached" if it is false.
	 */
	static void waitFor(Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// A one-element array carries the result out of the lambda, since a lambda may only
			// capture effectively final locals.
			final boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					ok[0] = check.call();
				} catch (Exception ex) {
					ok[0] = false;
				}
			});
			if (ok[0]) {
				return;
			}
			Thread.sleep(100);
		}
		assertTrue(check.call(), "condition not reached");
	}

	/** 在圆上点路径为path的节点 */
	static void clickNode(Circle circle, String path) throws Exception {
		// Finds the element whose node path equals path, scans the circle on a 2-pixel grid for
		// the first point inside that element, and sends one left click there. On a 400 by 400
		// circle the scan tests at most 200 × 200 = 40000 points.
		SwingUtilities.invokeAndWait(() -> {
			for (PerceptElement ele : circle.getElements()) {
				if (ele.getNode().getPath().equals(path)) {
					for (int x = 0; x < circle.getWidth(); x += 2) {
						for (int y = 0; y < circle.getHeight(); y += 2) {
							if (ele.contains(x, y)) {
								circle.dispatchEvent(new MouseEvent(circle, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
								// Returning from the lambda after the first hit sends exactly one
								// click.
								return;
							}
						}
					}
				}
			}
			// Reached only when no element has a matching path or none of its grid points hit; the
			// error comes out through invokeAndWait and fails the test.
			throw new AssertionError("no node " + path + " on the circle");
		});
	}

	// The path window places the path selector before any editor was built (the first copy, move
	// or new-snippet path after login): the selector has its look and feel.
	@Test
	@Order(0)
	void pathWindowSelectorHasItsUI() throws Exception {
		// Order 0 runs before any editor has been built; the shortcut's control gets a "NewIs"
		// action directly instead of a desktop click.
		NewIsShortCutControl control = (NewIsShortCutControl) new NewIsShortcut().getShortCutListener();
		SwingUtilities.invokeAndWait(() -> control.actionPerformed(new java.awt.event.ActionEvent(this, 0, "NewIs")));
		OPipsSelectFilesWindow win = openFrame(OPipsSelectFilesWindow.class);
		// A non-null UI delegate shows the selector was given its look and feel.
		assertNotNull(win.getPathSelector().getUI());
		// Closed on the event thread, because later tests look up frames of this class by type.
		SwingUtilities.invokeAndWait(() -> win.close());
	}

	// Job 1: the explorer opens at 生活内容; clicking the circles goes in to the snippet table of a
	// third-level node, and the back button returns to the parent.
	@Test
	@Order(1)
	void navigateInAndBack() throws Exception {
		// The second circle holds the children of the current level: from the root it lists
		// LIFE_2, from LIFE_2 it lists LIFE_3.
		AnimationPane nav = (AnimationPane) frame.getNavigationPane();
		clickNode(nav.getSecondCircle(), LIFE_2);
		// The next click needs the circle to list LIFE_2's children, so the test waits for the
		// path to change and the UI model to stop running.
		waitFor(() -> LIFE_2.equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning());
		clickNode(nav.getSecondCircle(), LIFE_3);
		// Reaching the third level is detected by the data show pane becoming visible; the back
		// step below expects it hidden again.
		waitFor(() -> LIFE_3.equals(frame.getModel().getPath()) && frame.getDataShowPane().isVisible());
		assertTrue(frame.getPercToolBar().isVisible());
		// the seed gives each node a default label, the tab that holds its snippet table
		waitFor(() -> ((TableShowPane) frame.getDataShowPane()).getTableByLabelName("一般备忘杂记") != null);

		// doClick(0) fires the back button without a press delay.
		SwingUtilities.invokeAndWait(() -> frame.getPercToolBar().getBack().doClick(0));
		waitFor(() -> LIFE_2.equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning());
		// Back at the second level the snippet table is no longer shown.
		assertFalse(frame.getDataShowPane().isVisible());
	}

	/**
	 * Sends a single left click at (x, y) in the ball's own coordinates, on the event thread.
	 */
	static void clickBall(PerceptBall ball, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> ball.dispatchEvent(new MouseEvent(ball, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	// Job 1: below the first level the ball is an icon that leads back to the category's first
	// level; there a click on the ball's upper shell switches to the next category and its
	// background.
	@Test
	@Order(2)
	void ballLeadsBackAndSwitchesCategory() throws Exception {
		AnimationPane nav = (AnimationPane) frame.getNavigationPane();
		PerceptBall ball = nav.getBall();
		// Relies on navigateInAndBack leaving the window at LIFE_2, below the first level, where
		// the ball shows as an icon.
		assertTrue(ball.getModel().getIcon());
		// A click at the ball's centre takes the window back to its category's first level.
		clickBall(ball, ball.getWidth() / 2, ball.getHeight() / 2);
		waitFor(() -> "生活内容".equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning());
		assertFalse(ball.getModel().getIcon());

		// y = 3 lies at the top edge of the ball, its upper shell, which switches category; x
		// stays centred.
		clickBall(ball, ball.getWidth() / 2, 3);
		// Also waits for the ball's tween manager to stop, so category and background are read
		// after the switch has finished.
		waitFor(() -> "信息类别".equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning()
				&& !ball.getTweenManager().getRunning());
		assertEquals("INFORMATION_CATEGORY", ball.getCutCategory());
		assertEquals("信息类别", frame.getModel().getUimodel().getBackground());
	}

	static <T> T openFrame(Class<T> type) throws Exception {
		// Holds the match found inside the lambda, which cannot assign a local variable.
		final Object[] found = new Object[1];
		waitFor(() -> {
			// The first frame of the type in getAllFrames order is returned; if none appears
			// within waitFor's 15 seconds, the test fails.
			for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
				if (type.isInstance(f)) {
					found[0] = f;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	static void typeLabel(String name) throws Exception {
		// The label dialog opens as an internal frame after the triggering action, so it is
		// awaited by type.
		ONewLabelAlertDialog dialog = openFrame(ONewLabelAlertDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.getTextField().setText(name);
			// postActionEvent fires the field's action listeners as pressing Enter would,
			// submitting the typed name.
			dialog.getTextField().postActionEvent();
		});
	}

	// Job 1 and 4: a label tab is added through "+", a snippet created elsewhere shows up in it,
	// then the tab is renamed and deleted.
	@Test
	@Order(3)
	void labelTabsAndSnippetFromElsewhere() throws Exception {
		// Goes straight to the node with switchPath instead of clicking through the circles.
		frame.switchPath(LIFE_3);
		waitFor(() -> LIFE_3.equals(frame.getModel().getPath()) && frame.getDataShowPane().isVisible());
		TableShowPane table = (TableShowPane) frame.getDataShowPane();

		// "ADDTAB" is the action behind the "+" that adds a label tab.
		SwingUtilities.invokeAndWait(() -> table.fireActionListener("ADDTAB"));
		typeLabel("购物");
		// The new label counts as added once the model's label is "购物", a table is selected and
		// the waiting panel is hidden.
		waitFor(() -> "购物".equals(frame.getModel().getLabel()) && table.getSelectedTable() != null
				&& !frame.getWaiting().isVisible());

		// Builds the snippet outside the window: initInfoSnippet returns a fresh snippet for the
		// node, and the title goes under the key that its template uses for the local title.
		InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", req("percname", LIFE_3), true);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "外部新建的备忘");
		// The label puts the snippet into the tab just added, so that tab's table should show it.
		is.setLabel("购物");
		Service.execute("OriExplorerService.createInfoSnippet", req("infosnippet", is), true);
		// The test does no refresh, so exactly one row means the data event from the service
		// reached the open window; the tab is new, so no other row is expected.
		waitFor(() -> table.getSelectedTable().getModel().getDataList().size() == 1);

		// "updatetitle" renames the current tab through the same label dialog, so typeLabel serves
		// again.
		SwingUtilities.invokeAndWait(() -> table.fireActionListener("updatetitle"));
		typeLabel("采购");
		waitFor(() -> "采购".equals(frame.getModel().getLabel()) && !frame.getWaiting().isVisible());
		assertNotNull(table.getTableByLabelName("采购"));

		SwingUtilities.invokeAndWait(() -> table.fireActionListener("remove"));
		// Removing a tab asks for confirmation; the Yes button is clicked on the event thread.
		OConfirmFrame confirm = openFrame(OConfirmFrame.class);
		SwingUtilities.invokeAndWait(() -> confirm.getBtnYes().doClick(0));
		// An index below 0 means the tab list no longer holds "采购".
		waitFor(() -> table.getTabbedpane().getTablist().getItemIndexBySname("采购") < 0 && !frame.getWaiting().isVisible());
		// The snippet created above is the only one the tests have made so far, so no non-deleted
		// rows shows it went with its label.
		Object left = Service.execute("OriExplorerService.lookISLists", req("tpid", "", "condition", "status!='deleted'", "pageNumber", 1, "nPerPage", 10), true);
		assertEquals(0, ((com.dordenia.platform.json.JSONArray) left).length(), "the label's snippets are deleted with it");
	}

	// Job 3: the new-snippet shortcut starts a snippet of the chosen kind through perceptAction.
	@Test
	@Order(4)
	void newSnippetShortcutOpensEditor() throws Exception {
		NewIsShortcut pane = new NewIsShortcut();
		NewIsShortCutControl control = (NewIsShortCutControl) pane.getShortCutListener();
		// Opens an editor for a new "html" snippet in LIFE_3's label "一般备忘杂记", using the
		// WHOLE_CREATE editor type.
		control.newISViewer(LIFE_3, "一般备忘杂记", "html", OISEditorFactory.OISEditorType.WHOLE_CREATE);
		OISEditor editor = openFrame(OISEditor.class);
		assertTrue(editor.getView() instanceof com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel);
		// Closed before the next test, which again looks up an OISEditor by type.
		SwingUtilities.invokeAndWait(() -> editor.closeEditor());
	}

	// The "open" action of perceptAction switches the window to the snippet's path and opens it.
	@Test
	@Order(5)
	void openActionShowsPathAndOpensSnippet() throws Exception {
		InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", req("percname", LIFE_3), true);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "要打开的备忘");
		String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", req("infosnippet", is), true);
		java.util.HashMap<String, Object> data = new java.util.HashMap<String, Object>();
		// The message's data carries the snippet ids and a map from each id to the window's
		// current tpid.
		data.put("ids", java.util.List.of(isid));
		// Copying into a HashMap gives a mutable map rather than the immutable one Map.of returns.
		data.put("tpids", new java.util.HashMap<String, String>(java.util.Map.of(isid, frame.getModel().getTpid())));
		java.util.HashMap<String, Object> msg = new java.util.HashMap<String, Object>();
		// percpath is LIFE_2 although the snippet lives under LIFE_3; the wait below checks that
		// the window follows percpath.
		msg.put("percpath", LIFE_2);
		msg.put("actiontype", "open");
		msg.put("data", data);
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);
		OISEditor editor = openFrame(OISEditor.class);
		// The "open" action shows the snippet in the batch editor view.
		assertTrue(editor.getView() instanceof com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel);
		waitFor(() -> LIFE_2.equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning());
		SwingUtilities.invokeAndWait(() -> editor.closeEditor());
	}

	// Job 2: each category shortcut opens the explorer at its category through perceptAction.
	@Test
	@Order(6)
	void categoryShortcutsOpenTheirCategory() throws Exception {
		// Twelve category shortcuts, each pressed in turn while the explorer is already open.
		OAppShortCutBasePane[] panes = { new AccountCertificateShortcut(), new AddressBookShortcut(), new AdvisoryPlanShortcut(),
				new DataCollectionShortcut(), new DiaryShortcut(), new EventLogShortcut(), new FeelShortcut(), new MemoShortcut(),
				new PlanAndDesignShortcut(), new ReportShortcut(), new StudyNotesShortcut(), new TodolistShortcut() };
		for (OAppShortCutBasePane pane : panes) {
			ODesktopShortcut shortcut = null;
			// The loop leaves the last key of the pane's component map in shortcut.
			for (JComponent c : pane.getCompMap().keySet()) {
				shortcut = (ODesktopShortcut) c;
			}
			// The path each shortcut should open comes from its model's element object.
			String path = shortcut.getModel().getElement().getObj().toString();
			final ODesktopShortcut s = shortcut;
			SwingUtilities.invokeAndWait(() -> {
				// A freshly built component has no size until laid out, so one is set to make (5,
				// 5) fall inside it.
				s.setSize(96, 110);
				// The shortcut is driven by a press and release pair at (5, 5) rather than a click
				// event.
				s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			});
			// Each shortcut's path must be reached before the next one is pressed, so every
			// category is checked separately.
			waitFor(() -> path.equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning());
		}
		// Exactly one PerceptFrame after all twelve shows the shortcuts reused the window opened
		// in setup.
		int explorers = 0;
		for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
			if (f instanceof PerceptFrame) {
				explorers++;
			}
		}
		assertEquals(1, explorers, "one explorer window for all shortcuts");
	}

	// Job 4: a time-period switch takes the window back to 生活内容.
	@Test
	@Order(7)
	void periodSwitchReturnsToLifeRoot() throws Exception {
		Object periods = Service.execute("OriExplorerService.getAllTimeperiods", req(), true);
		// The service returns a JSONArray of TimePeriod; the first period's name is the one
		// switched to.
		String name = ((com.dordenia.app.explorer.data.overtp.TimePeriod) ((com.dordenia.platform.json.JSONArray) periods).getList().get(0)).getName();
		Service.execute("OriExplorerService.timeperiodSwitch", req("name", name), true);
		// The previous test left the window at a category path, so the return to the root can be
		// seen.
		waitFor(() -> "生活内容".equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning());
	}

	// Job 1: the toolbar's move first asks for the target in the path window (its tree opens
	// down to the labels), then the move editor moves the selected snippet there.
	@Test
	@Order(8)
	void moveAsksForTheTargetPath() throws Exception {
		InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", req("percname", LIFE_3), true);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "要移动的备忘");
		// A snippet is created under LIFE_3 so the table has a row to select and move.
		Service.execute("OriExplorerService.createInfoSnippet", req("infosnippet", is), true);
		frame.switchPath(LIFE_3);
		TableShowPane table = (TableShowPane) frame.getDataShowPane();
		waitFor(() -> LIFE_3.equals(frame.getModel().getPath()) && table.getSelectedTable() != null
				&& !table.getSelectedTable().getModel().getDataList().isEmpty() && !frame.getWaiting().isVisible());
		SwingUtilities.invokeAndWait(() -> {
			// The table component may wrap several JTables; the first row is selected in each of
			// them.
			for (JTable t : descendants(table.getSelectedTable(), JTable.class)) {
				t.changeSelection(0, 0, false, false);
			}
			// The move action runs in the same event-thread task as the selection, so it sees the
			// selected row.
			frame.getBusinessController().actionPerformed(new java.awt.event.ActionEvent(this, 0, "move"));
		});
		OPipsSelectFilesWindow win = openFrame(OPipsSelectFilesWindow.class);
		// A sibling third-level node under LIFE_2, used as the target of the move.
		String target = "生活内容-一般信息-一般日记日志";
		SwingUtilities.invokeAndWait(() -> {
			OPipsTree tree = win.getTreePane().getPipsTree();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
			// The root's first child holds the path nodes that are searched for the target.
			node = (DefaultMutableTreeNode) node.getChildAt(0);
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				if (target.equals(((PerPath) child.getUserObject()).getPath())) {
					// The node is expanded first because getPathBounds returns null for a row
					// under a collapsed parent.
					tree.expandPath(new TreePath(child.getPath()));
					java.awt.Rectangle r = tree.getPathBounds(new TreePath(((DefaultMutableTreeNode) child.getChildAt(0)).getPath()));
					// Clicks 2 pixels inside the target's first child row, a label, choosing it as
					// the destination.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
				}
			}
			win.getBtnOK().doClick(0);
		});
		OISEditor editor = openFrame(OISEditor.class);
		com.dordenia.app.explorer.widget.iseditor.view.OISEditorMovePanel view = (com.dordenia.app.explorer.widget.iseditor.view.OISEditorMovePanel) editor.getView();
		// The move button is pressed only after the move view has built its composite editor.
		waitFor(() -> view.getCompositeEditor() != null);
		SwingUtilities.invokeAndWait(() -> view.getButton("DO_MOVE").doClick(0));
		// Polls the service until exactly one non-deleted snippet has inhertitle equal to the
		// target; SQLService.bind puts target into the ? placeholder.
		waitFor(() -> ((com.dordenia.platform.json.JSONArray) Service.execute("OriExplorerService.lookISLists",
				req("tpid", "", "condition", com.dordenia.data.service.SQLService.bind("inhertitle=? and status!='deleted'", target), "pageNumber", 1, "nPerPage", 10), true)).length() == 1);
	}


	// Job 1: the toolbar's import first asks for the files in the local file window, then the
	// import editor saves each file as a snippet of the node.
	@Test
	@Order(9)
	void importAsksForTheFiles() throws Exception {
		// A temporary folder with one UTF-8 text file, so the file window has exactly one row to
		// pick.
		java.io.File dir = java.nio.file.Files.createTempDirectory("explorer-import").toFile();
		java.nio.file.Files.write(new java.io.File(dir, "导入的笔记.txt").toPath(), "内容".getBytes("UTF-8"));
		// Import runs on the node the window is on, LIFE_3, where the previous test left it.
		SwingUtilities.invokeAndWait(() -> frame.getBusinessController().actionPerformed(new java.awt.event.ActionEvent(this, 0, "import")));
		OLocalSelectFilesWindow picker = openFrame(OLocalSelectFilesWindow.class);
		SwingUtilities.invokeAndWait(() -> {
			FileItem item = new FileItem();
			item.setPath(dir.getAbsolutePath());
			item.setSource(DataSource.System);
			// Moves the file window to the temporary folder, described by a FileItem whose source
			// is the system.
			picker.changeFilePath(dir.getAbsolutePath(), item);
		});
		SwingUtilities.invokeAndWait(() -> {
			// The first view of the window's table pane is a TableView; its JTable lists the
			// folder's files.
			JTable t = ((TableView) picker.getTablePane().getViewList().get(0)).getTable();
			t.setRowSelectionInterval(0, 0);
			java.awt.Rectangle cell = t.getCellRect(0, 0, true);
			// Selects row 0 and sends a mouse release inside its first cell, 5 pixels in, before
			// OK is clicked.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
			picker.getBtnOK().doClick(0);
		});
		OISEditor editor = openFrame(OISEditor.class);
		com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel view = (com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel) editor.getView();
		waitFor(() -> view.getCompositeEditor() != null);
		// "NEXTORSAVE_IMPORT" saves the import once the composite editor exists.
		SwingUtilities.invokeAndWait(() -> view.getButton("NEXTORSAVE_IMPORT").doClick(0));
		// The file "导入的笔记.txt" is looked up as localtitle '导入的笔记', so the title is the file name
		// without its extension.
		waitFor(() -> ((com.dordenia.platform.json.JSONArray) Service.execute("OriExplorerService.lookISLists",
				req("tpid", "", "condition", "localtitle='导入的笔记' and status!='deleted'", "pageNumber", 1, "nPerPage", 10), true)).length() == 1);
		// 列表的“大小”列：导入的文件大小随列表字段存下
		com.dordenia.app.explorer.data.entity.IsView row = (com.dordenia.app.explorer.data.entity.IsView) ((com.dordenia.platform.json.JSONArray) Service.execute("OriExplorerService.lookISLists",
				req("tpid", "", "condition", "localtitle='导入的笔记' and status!='deleted'", "pageNumber", 1, "nPerPage", 10), true)).getList().get(0);
		// The file holds two CJK characters, 6 bytes in UTF-8, so a stored dsize above zero shows
		// the size was saved.
		assertTrue(((Number) row.get("dsize")).longValue() > 0, "大小：" + row.get("dsize"));
	}


	// Job 1: 记流水号 on a snippet of a numbered (document) node creates its next serial number and
	// opens it.
	@Test
	@Order(10)
	void addSerialnoCreatesTheNextNumber() throws Exception {
		String plan = "生活内容-一般信息-一般规划设计";
		InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", req("percname", plan), true);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "年度计划");
		// A snippet under a numbered node gives 记流水号 something to number.
		Service.execute("OriExplorerService.createInfoSnippet", req("infosnippet", is), true);
		frame.switchPath(plan);
		TableShowPane table = (TableShowPane) frame.getDataShowPane();
		// Waits until the table lists the "年度计划" row and the waiting panel is hidden, so the
		// selection below finds it.
		waitFor(() -> plan.equals(frame.getModel().getPath()) && table.getSelectedTable() != null
				&& table.getSelectedTable().getModel().getDataList().stream().anyMatch(v -> "年度计划".equals(v.get("localtitle"))) && !frame.getWaiting().isVisible());
		// 进入节点时未选中信息片：记流水号、记版本不可用
		assertFalse(frame.getPercToolBar().getAddSerialno().isEnabled());
		// Like 记流水号, 记版本 stays disabled until a snippet is selected.
		assertFalse(frame.getPercToolBar().getAddVersion().isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			for (JTable t : descendants(table.getSelectedTable(), JTable.class)) {
				t.changeSelection(0, 0, false, false);
			}
			// "addserialno" runs in the same task as the selection, so it acts on the selected
			// row.
			frame.getBusinessController().actionPerformed(new java.awt.event.ActionEvent(this, 0, "addserialno"));
		});
		OISEditor editor = openFrame(OISEditor.class);
		assertTrue(editor.getView() instanceof com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel);
		com.dordenia.platform.json.JSONArray both = (com.dordenia.platform.json.JSONArray) Service.execute("OriExplorerService.lookISLists",
				req("tpid", "", "condition", "localtitle='年度计划' and status!='deleted'", "pageNumber", 1, "nPerPage", 10), true);
		// Two rows with the same title, the original and its next number, exist as soon as the
		// editor opens, before anything is saved.
		assertEquals(2, both.length());
		// the new number's body is stored with a format (here the original's txt), not an empty one
		List<?> views = both.getList();
		// The two rows share their dformat.
		assertEquals(((com.dordenia.app.explorer.data.entity.IsView) views.get(0)).get("dformat"), ((com.dordenia.app.explorer.data.entity.IsView) views.get(1)).get("dformat"));
		SwingUtilities.invokeAndWait(() -> editor.closeEditor());
	}

	// Job 1: the toolbar's 搜索信息片 lists the node's snippets whose title holds the words; an
	// empty search lists them all again.
	@Test
	@Order(11)
	void searchListsMatchingSnippets() throws Exception {
		for (String title : new String[] { "搜索甲备忘", "搜索乙备忘" }) {
			InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", req("percname", LIFE_3), true);
			is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), title);
			Service.execute("OriExplorerService.createInfoSnippet", req("infosnippet", is), true);
		}
		frame.switchPath(LIFE_3);
		TableShowPane table = (TableShowPane) frame.getDataShowPane();
		waitFor(() -> LIFE_3.equals(frame.getModel().getPath()) && table.getSelectedTable() != null
				&& table.getSelectedTable().getModel().getDataList().size() >= 2 && !frame.getWaiting().isVisible());
		// The search runs in the action posted below; the rows are read right after, with no wait.
		SwingUtilities.invokeAndWait(() -> {
			frame.getPercToolBar().getSearchField().setText("甲");
			frame.getPercToolBar().getSearchField().postActionEvent();
		});
		List<com.dordenia.app.explorer.data.entity.IsView> rows = table.getSelectedTable().getModel().getDataList();
		// Only "搜索甲备忘" holds "甲"; the other snippets under LIFE_3 do not.
		assertEquals(1, rows.size());
		assertEquals("搜索甲备忘", rows.get(0).get("localtitle"));
		// 点搜索图标也搜索
		SwingUtilities.invokeAndWait(() -> {
			OSearchField field = frame.getPercToolBar().getSearchField();
			field.setText("");
			java.awt.Rectangle icon = field.getIconRect();
			field.dispatchEvent(new java.awt.event.MouseEvent(field, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0,
					icon.x + icon.width / 2, icon.y + icon.height / 2, 1, false));
		});
		// At least 2, because other snippets made under LIFE_3 by earlier tests are listed as
		// well.
		assertTrue(table.getSelectedTable().getModel().getDataList().size() >= 2);
	}

	// Job 1: 记版本 twice on one snippet of a versioned (document) node makes versions 2.0 and 3.0
	// with the original's body, and opens each as 记流水号 does.
	@Test
	@Order(12)
	void addVersionMakesTheNextVersions() throws Exception {
		String report = "生活内容-一般信息-一般总结汇报";
		// The body file's text is compared later with each version's stored body.
		java.io.File body = java.io.File.createTempFile("report", ".txt");
		java.nio.file.Files.writeString(body.toPath(), "第一版正文");
		InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", req("percname", report), true);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "年度总结");
		is.setUnstruData(new com.dordenia.app.explorer.data.entity.UnstruData());
		is.getUnstruData().setFormat("txt");
		is.getUnstruData().setPath(body.getAbsolutePath());
		// A user annotation is added so the test can check it is carried into every version.
		com.dordenia.app.explorer.data.entity.Annotation anno = new com.dordenia.app.explorer.data.entity.Annotation();
		anno.setName(com.dordenia.app.explorer.data.constant.AnnotationType.PERSON);
		anno.setType(com.dordenia.app.explorer.data.constant.AssignType.USER);
		anno.getValues().add("Bob");
		is.getAnnotations().add(anno);
		Service.execute("OriExplorerService.createInfoSnippet", req("infosnippet", is), true);
		frame.switchPath(report);
		TableShowPane table = (TableShowPane) frame.getDataShowPane();
		waitFor(() -> report.equals(frame.getModel().getPath()) && table.getSelectedTable() != null
				&& !table.getSelectedTable().getModel().getDataList().isEmpty() && !frame.getWaiting().isVisible());
		// Two passes of 记版本: version 1.0 gives 2.0 on the first pass, and the second gives 3.0.
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeAndWait(() -> {
				for (JTable t : descendants(table.getSelectedTable(), JTable.class)) {
					t.changeSelection(0, 0, false, false);
				}
				frame.getBusinessController().actionPerformed(new java.awt.event.ActionEvent(this, 0, "addversion"));
			});
			OISEditor editor = openFrame(OISEditor.class);
			if (i == 0) {
				// 新版本在编辑器中改后保存；改成已有的版本时不保存，提示版本已存在
				com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel view = (com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel) editor.getView();
				// Saving waits until the composite editor exists and NEW_SAVE is present and
				// enabled.
				waitFor(() -> view.getCompositeEditor() != null && ISEditorTestBase.button(view, "NEW_SAVE") != null && ISEditorTestBase.button(view, "NEW_SAVE").isEnabled());
				SwingUtilities.invokeAndWait(() -> {
					OISEditorTool.getCompByFieldname(view.getCompositeEditor(), "destpersonname").setValue("李四");
					ISEditorTestBase.button(view, "NEW_SAVE").doClick(0);
				});
				// report("2.0") throws until version 2.0 exists; waitFor counts that as not yet
				// true.
				waitFor(() -> !view.getWaitingPanel().isVisible() && "李四".equals(report("2.0").getMainstruct().get("destpersonname")));
				SwingUtilities.invokeAndWait(() -> {
					// Setting the version to the existing "1.0" and saving must bring an alert
					// instead of a save.
					OISEditorTool.getCompByFieldname(view.getCompositeEditor(), "version").setValue("1.0");
					ISEditorTestBase.button(view, "NEW_SAVE").doClick(0);
				});
				OConfirmFrame alert = openFrame(OConfirmFrame.class);
				assertEquals("版本“1.0”已存在", descendants(alert, javax.swing.JEditorPane.class).get(0).getText());
				SwingUtilities.invokeAndWait(() -> alert.close());
			}
			// On the second pass the editor is only opened and closed; 3.0 is still expected
			// below, so addversion has already made the new version row.
			SwingUtilities.invokeAndWait(() -> editor.closeEditor());
		}
		List<?> views = ((com.dordenia.platform.json.JSONArray) Service.execute("OriExplorerService.lookISLists",
				req("tpid", "", "condition", "localtitle='年度总结' and status!='deleted'", "pageNumber", 1, "nPerPage", 10), true)).getList();
		// A TreeSet makes the comparison independent of the order the rows come in.
		java.util.Set<Object> versions = new java.util.TreeSet<Object>();
		for (Object v : views) {
			com.dordenia.app.explorer.data.entity.IsView row = (com.dordenia.app.explorer.data.entity.IsView) v;
			versions.add(row.get("version"));
			InfoSnippet got = (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", req("isid", row.getId(), "tpid", ""), true);
			java.io.File out = java.io.File.createTempFile("version", ".txt");
			// Writes each version's body to a temporary file so it can be compared with the
			// original text.
			Service.execute("OriExplorerService.loadUnstruData", req("dcontent", got.getMainstruct().get("dcontent"), "filename", out.getAbsolutePath(), "tpid", ""), true);
			assertEquals("第一版正文", java.nio.file.Files.readString(out.toPath()));
			assertTrue(got.getAnnotations().stream().anyMatch(a -> a.getValues().contains("Bob")), "用户标注随版本");
		}
		assertEquals(new java.util.TreeSet<Object>(java.util.Arrays.asList("1.0", "2.0", "3.0")), versions);
	}

	/** 标题为“年度总结”、版本为version的信息片 */
	static InfoSnippet report(String version) throws Exception {
		// Takes the first non-deleted "年度总结" row whose version equals the argument; with no such
		// row, get(0) throws.
		Object row = ((com.dordenia.platform.json.JSONArray) Service.execute("OriExplorerService.lookISLists", req("tpid", "",
				"condition", com.dordenia.data.service.SQLService.bind("localtitle='年度总结' and version=? and status!='deleted'", version), "pageNumber", 1, "nPerPage", 10), true)).getList().get(0);
		return (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", req("isid", ((com.dordenia.app.explorer.data.entity.IsView) row).getId(), "tpid", ""), true);
	}

	/**
	 * Collects every nested component of the type, depth first with each parent before its
	 * children; c itself is not included.
	 */
	static <T> List<T> descendants(java.awt.Container c, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof java.awt.Container) {
				found.addAll(descendants((java.awt.Container) k, type));
			}
		}
		return found;
	}

}
