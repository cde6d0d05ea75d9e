/*
 * Opens the local file picker inside a visible JFrame whose desktop pane is registered with
 * FrameManager, with its table filtered to the .cybak extension. The temp folder holds a
 * sub-folder with one backup file, a backup at the top level and a .txt file. The single test
 * drives the picker in steps on the event thread: switch views, load the folder, double-click into
 * the sub-folder, go back and run a search. It then waits off the event thread for the search to
 * end, selects the hit and confirms. Each onEdt call returns before the next begins, so events
 * queued by one step are handled before the next step checks its results.
 */
package com.dordenia.framework.widget.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;

/**
 * The local file picker as the first-run restore uses it: it lists a folder through its filter,
 * opens a sub-folder on double click, goes back, searches by name, and reports the chosen file.
 */
class OLocalSelectFilesWindowTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	JFrame window;
	OLocalSelectFilesWindow picker;
	/**
	 * Filled by the picker's window listener and read by the test thread after the event-thread
	 * steps have returned.
	 */
	final List<OLocalSelectFilesWindowEvent> completed = new ArrayList<OLocalSelectFilesWindowEvent>();

	@BeforeEach
	void setUp() throws Exception {
		Files.createDirectories(dir.resolve("旧备份"));
		Files.write(dir.resolve("旧备份/张三_20261101.cybak"), new byte[] { 1 });
		Files.write(dir.resolve("张三_20261201.cybak"), new byte[] { 1 });
		Files.write(dir.resolve("说明.txt"), new byte[] { 1 });
		SwingUtilities.invokeAndWait(() -> {
			window = new JFrame();
			DordeniaBaseDesktopPane desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1400, 900);
			window.setVisible(true);
			FrameManager.getInstance().setDesktopPane(desktop);
			picker = new OLocalSelectFilesWindow("选择恢复文件");
			// The picker must return a single file, not a folder.
			picker.setReturnIsFile(true);
			picker.setMultipleChoice(false);
			OFileListTableFileFilter filter = new OFileListTableFileFilter();
			// With the extension filter, the .txt file is hidden while folders stay listed, as the
			// first listing check expects.
			filter.setDformat(".cybak");
			picker.getTablePane().getModel().addFilter(filter);
			picker.addWindowListener(e -> completed.add(e));
			picker.open();
		});
	}

	@AfterEach
	void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	JTable table() {
		// The helpers read the table of the first view in the pane's view list, so the test
		// switches back to that view before reading rows.
		return ((TableView) picker.getTablePane().getViewList().get(0)).getTable();
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int r = 0; r < table().getRowCount(); r++) {
			// Column 0 holds the FileItem itself; the name is read from it.
			names.add(((FileItem) table().getValueAt(r, 0)).getName());
		}
		return names;
	}

	/**
	 * Selects the row first, then sends a left-button release 5 px inside the cell with the given
	 * click count. A count of 2 is what opens a folder below.
	 */
	void click(String name, int count) {
		int row = names().indexOf(name);
		table().setRowSelectionInterval(row, row);
		Rectangle cell = table().getCellRect(row, 0, true);
		// dispatchEvent delivers to the table's listeners at once, so it must run on the event
		// thread, as every caller here does.
		table().dispatchEvent(new MouseEvent(table(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
				cell.x + 5, cell.y + 5, count, false, MouseEvent.BUTTON1));
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void browseSearchAndChooseABackupFile() throws Exception {
		final String path = dir.toFile().getAbsolutePath();
		onEdt(() -> {
			// the view menu of the view button
			JPopupMenu menu = picker.getTablePane().getViewTypePopupMenu();
			((JMenuItem) menu.getComponent(2)).doClick();
			// Menu item 2 is the big-icon view, as this check confirms. Item 0, clicked next,
			// returns to the view whose table the helpers read.
			assertEquals(OFileListPane.VIEW_BIGICON, picker.getTablePane().getCurrentViewType());
			((JMenuItem) menu.getComponent(0)).doClick();
			FileItem item = new FileItem();
			item.setPath(path);
			item.setSource(DataSource.System);
			// Loads the temp folder as a system-sourced path, which fills the table for the next
			// step.
			picker.changeFilePath(path, item);
		});
		onEdt(() -> {
			// The folder is listed before the backup file, and the .txt file is filtered out.
			assertEquals("[旧备份, 张三_20261201.cybak]", names().toString());
			click("旧备份", 2);
		});
		onEdt(() -> {
			assertEquals(new File(path, "旧备份").getAbsolutePath(), picker.getPathCombox().getSelectedItem());
			assertEquals("[张三_20261101.cybak]", names().toString());
			// doBack returns to the parent folder, as the next step checks in the path combo.
			picker.doBack();
		});
		onEdt(() -> {
			assertEquals(path, picker.getPathCombox().getSelectedItem());
			picker.getQueryField().setText("1101");
			// The search runs through the picker's data loader, whose end is polled below off the
			// event thread.
			picker.getQueryField().fireSearch();
		});
		// Waits up to 20 seconds in 100 ms steps without holding the event thread, so the loader
		// can post its results.
		long end = System.currentTimeMillis() + 20000;
		while (!picker.getDataLoader().isSearchEnd() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// the search hit lies in a sub-folder: the event hands on the hit's own folder
		onEdt(() -> {
			assertEquals("[张三_20261101.cybak]", names().toString());
			// OK stays disabled until a file row is selected.
			assertFalse(picker.getBtnOK().isEnabled());
			click("张三_20261101.cybak", 1);
			assertTrue(picker.getBtnOK().isEnabled());
			assertEquals("张三_20261101.cybak", picker.getFileTextField().getText());
			// Confirming reports one completion event and closes the picker, as checked below.
			picker.getBtnOK().doClick();
		});
		assertEquals(1, completed.size());
		assertEquals(new File(path, "旧备份").getAbsolutePath(), completed.get(0).getPath());
		assertEquals("张三_20261101.cybak", completed.get(0).getFiles().get(0).getName());
		assertFalse(picker.isOpened());
	}
}
