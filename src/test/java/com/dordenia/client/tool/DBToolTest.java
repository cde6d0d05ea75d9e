/*
 * Drives the MongoDB SQL tool window through its Swing components against in-memory
 * MongoDB-protocol servers, so it needs a display. One tool frame is opened with -h for the whole
 * class and found by its title. Tests type scripts into its editor and fire its actions or tree
 * popup menus on the event dispatch thread, then check the output area, result tabs and database
 * tree. Dialogs the tool opens are answered by polling for the showing JDialog, and the -f option
 * is checked in a child JVM.
 */
package com.dordenia.client.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SysConfig;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/** 数据库工具的各项工作（需要图形环境，CI 中在 xvfb-run 下运行） */
class DBToolTest {

	static MongoServer server;
	static String host;
	static DBTool tool;
	static SQLService dao = SQLService.getDao();

	@BeforeAll
	static void start() throws Exception {
		server = new MongoServer(new MemoryBackend());
		host = "127.0.0.1:" + server.bind().getPort();
		dao.execute("set host = " + host);
		// Seed data is written while the DAO points at the server, then the host is cleared so the
		// tool's connection comes only from its -h argument, which the first test checks in the
		// host combo.
		dao.save("shop.orders", new JSONArray("[{id:'o1',item:'笔',n:1},{id:'o2',item:'纸',n:2}]"));
		dao.execute("set host = ");
		DBTool.main(new String[] { "-h", host });
		tool = (DBTool) findFrame("MongoDB SQL工具");
	}

	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> tool.dispose());
		server.shutdown();
	}

	@BeforeEach
	void connect() throws Exception {
		// Other tests move the shared DAO to another host or let a second tool set it, so the host
		// and the tool's callback are restored before each test.
		dao.execute("set host = " + host);
		dao.setCallBack(tool.callback);
	}

	/**
	 * Only showing DBTool frames count; with none titled alike this throws AssertionError instead
	 * of returning null.
	 */
	static Frame findFrame(String title) {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof DBTool && f.isShowing() && title.equals(f.getTitle())) {
				return f;
			}
		}
		throw new AssertionError("没有窗口：" + title);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier cond) throws Exception {
		// Polls every 50 ms and fails the test once 10 seconds pass without the condition holding.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "等待超时");
			Thread.sleep(50);
		}
	}

	/** 等出现一个对话框：文件选择框选定file并确认，其它（消息、确认）按“是/确定” */
	static void answerDialog(File file) throws Exception {
		// Written inside an EDT task and read by the polling thread; invokeAndWait has finished
		// before each read.
		AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
		waitFor(() -> {
			try {
				edt(() -> {
					// Only the first showing JDialog is inspected on each poll; if it holds
					// neither a chooser nor an option pane, done stays false and polling goes on.
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							JFileChooser fc = find(w, JFileChooser.class);
							JOptionPane op = find(w, JOptionPane.class);
							if (fc != null) {
								fc.setSelectedFile(file);
								fc.approveSelection();
								done.set(true);
							} else if (op != null) {
								// YES_OPTION and OK_OPTION share the value 0, so this also
								// confirms plain OK messages.
								op.setValue(JOptionPane.YES_OPTION);
								done.set(true);
							}
							return;
						}
					}
				});
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			return done.get();
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return (T) c;
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** 树中的节点标签（库/表(记录数)） */
	static List<String> treeLabels() {
		List<String> out = new ArrayList<String>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tool.treeModel.getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode db = (DefaultMutableTreeNode) root.getChildAt(i);
			out.add(db.toString());
			for (int j = 0; j < db.getChildCount(); j++) {
				// Table labels are prefixed by their database, e.g. database shop with child
				// orders(2) gives shop/orders(2).
				out.add(db + "/" + db.getChildAt(j));
			}
		}
		return out;
	}

	static void runEditor(String sql) throws Exception {
		edt(() -> {
			// Each assertion after runEditor reads results at once, so the tests rely on
			// executeSQL doing its work inside this EDT call.
			tool.inputArea.setText(sql);
			tool.inputArea.select(0, 0);
			tool.executeSQL(null);
		});
	}

	static int count(String sql) throws Exception {
		return dao.execute(sql).getJSONArray("result").getJSONObject(0).getInt("total");
	}

	@Test
	void startsWithHostAndBuildsTreeWithCounts() throws Exception {
		assertEquals(host, tool.connbox.getSelectedItem());
		assertTrue(treeLabels().contains("shop/orders(2)"), treeLabels().toString());
	}

	@Test
	void startsWithoutHostOnTheConfiguredHost() throws Exception {
		// Started on the EDT with no arguments; the loop keeps the last showing DBTool other than
		// the shared one.
		edt(() -> DBTool.main(new String[0]));
		DBTool second = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof DBTool && f != tool && f.isShowing()) {
				second = (DBTool) f;
			}
		}
		assertNotNull(second);
		String configured = SysConfig.getParamter("Host");
		// Both the new window's combo and the shared DAO must now carry the Host config parameter,
		// which is why the host is reset before each test.
		assertEquals(configured, second.connbox.getSelectedItem());
		assertEquals(configured, dao.getHost());
		DBTool s = second;
		edt(() -> s.dispose());
	}

	@Test
	void scriptOfSeveralStatementsRunsAndRefreshesTree() throws Exception {
		// Saves a, b and c plus the extra table old. The update sets v to 20 and the nested
		// tag.name on b through ->, the delete removes c, and the drop removes old. That leaves
		// items showing two records and a dotted query finding b.
		runEditor("/* 单行注释 */\nsave tdb.items {\"id\":\"a\",\"v\":1};\nsave tdb.items {\"id\":\"b\",\"v\":2};\n"
				+ "save tdb.items {\"id\":\"c\",\"v\":3};\nsave tdb.old {\"id\":\"x\"};\n"
				+ "update tdb.items set v = 20, tag->name = 'x' where id = 'b';\ndelete from tdb.items where v = 3;\n"
				+ "create index tdb_items on tdb.items (v:1);\ndrop table tdb.old;");
		String out = tool.outputArea.getText();
		assertTrue(out.contains("\"returncode\":1"), out);
		assertTrue(out.contains("File Exchange Cache Size : "), out);
		List<String> labels = treeLabels();
		assertTrue(labels.contains("tdb/items(2)"), labels.toString());
		assertFalse(labels.contains("tdb/old(1)"), labels.toString());
		assertEquals(1, count("select * from tdb.items where v = 20 and tag.name = 'x'"));
	}

	@Test
	void selectOpensPanelWithPagingViewsAndSavesRunnableSql(@TempDir Path dir) throws Exception {
		dao.execute("save sel.person [{id:'p1',name:'张三',age:30},{id:'p2',name:'李四',age:25},{id:'p3',name:'王五',age:40}]");
		// Three records fit one page, so total and size both read 3 and the next button stays
		// hidden.
		runEditor("select * from sel.person order by age;");
		SelectPanel p = (SelectPanel) tool.outputTabbed.getSelectedComponent();
		assertEquals("3", p.totalText.getText());
		assertEquals("3", p.sizeText.getText());
		assertTrue(p.outputArea.getText().contains("\"name\":\"李四\""), p.outputArea.getText());
		assertFalse(p.nextButton.isVisible());

		edt(() -> {
			// With two per page the first page shows two records and offers a next page; after
			// moving on, the panel is at page 2 with sizeText 3 and no further page.
			p.perPageText.setText("2");
			p.refresh();
		});
		assertEquals("2", p.sizeText.getText());
		assertTrue(p.nextButton.isVisible());
		edt(() -> p.getNext());
		assertEquals("3", p.sizeText.getText());
		assertEquals("2", p.currentText.getText());
		assertFalse(p.nextButton.isVisible());

		edt(() -> {
			// An empty per-page value and view type 0 show the results as XML.
			p.perPageText.setText("");
			p.typebox.setSelectedIndex(0);
		});
		assertTrue(p.outputArea.getText().contains("<person>"), p.outputArea.getText());
		File xml = dir.resolve("r").toFile();
		// save opens modal dialogs, so it is queued rather than waited on; answerDialog picks the
		// file in the chooser and then confirms the following dialog. The name r is given without
		// an extension and the file lands as r.xml.
		SwingUtilities.invokeLater(() -> p.save());
		answerDialog(xml);
		answerDialog(null);
		String x = Files.readString(dir.resolve("r.xml"));
		assertTrue(x.startsWith("<database name=\"sel\" total=\"3\">") && x.endsWith("</database>\n"), x);

		edt(() -> p.typebox.setSelectedIndex(1));
		SwingUtilities.invokeLater(() -> p.save());
		answerDialog(dir.resolve("r.json").toFile());
		answerDialog(null);
		assertEquals(3, new JSONArray(Files.readString(dir.resolve("r.json"))).length());

		edt(() -> {
			p.typebox.setSelectedIndex(2);
			p.formatbox.setSelectedIndex(0);
		});
		SwingUtilities.invokeLater(() -> p.save());
		// View type 2 with format 0 writes SQL save statements, which are proved runnable by
		// dropping the database and rebuilding it from the file in a child JVM.
		answerDialog(dir.resolve("r").toFile());
		answerDialog(null);
		File sql = dir.resolve("r.sql").toFile();
		assertTrue(Files.readString(sql.toPath()).startsWith("save sel.person {"));

		dao.execute("drop database sel");
		assertEquals(0, runFile(sql));
		JSONObject p2 = dao.execute("select * from sel.person where id='p2'").getJSONArray("result").getJSONObject(0)
				.getJSONArray("result").getJSONObject(0);
		assertEquals("李四", p2.getString("name"));
		assertEquals(25, p2.getInt("age"));
		assertEquals(3, count("select * from sel.person"));
	}

	/** 用 DBTool -h … -f file 在另一个进程中执行文件，返回退出码 */
	static int runFile(File sql) throws Exception {
		// The child JVM reuses this JVM's java.home and class path and runs DBTool with -h and -f.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DBTool.class.getName(), "-h", host, "-f", sql.getPath());
		// stderr is merged and the whole output is read before waitFor, so the child cannot stall
		// on a full pipe; the output must report returncode 1.
		pb.redirectErrorStream(true);
		Process proc = pb.start();
		String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int rc = proc.waitFor();
		assertTrue(out.contains("\"returncode\":1"), out);
		return rc;
	}

	@Test
	void fileOptionRunsTheScriptAndExits(@TempDir Path dir) throws Exception {
		File f = dir.resolve("a.sql").toFile();
		// The script mixes a line comment, a block comment, a quoted value holding a semicolon
		// that must not split the statement, and a 5L long literal.
		Files.writeString(f.toPath(), "-- 建数据\nsave fopt.t {\"id\":\"1\",\"s\":\"a;b\"};\n/* 单行注释 */\nupdate fopt.t set n = 5L;\n",
				StandardCharsets.UTF_8);
		assertEquals(0, runFile(f));
		assertEquals(1, count("select * from fopt.t where s = 'a;b' and n = 5L"));
	}

	/** 在树中选中库/表节点并按弹出菜单中的一项 */
	static void popup(String db, String coll, String item) throws Exception {
		edt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tool.treeModel.getRoot();
			DefaultMutableTreeNode node = null;
			for (int i = 0; i < root.getChildCount(); i++) {
				DefaultMutableTreeNode d = (DefaultMutableTreeNode) root.getChildAt(i);
				if (d.toString().equals(db)) {
					node = d;
					// Matching on coll plus an opening bracket finds the exact table, e.g. a
					// matches a(2) but not ab(1); with coll null the database node is kept.
					for (int j = 0; coll != null && j < d.getChildCount(); j++) {
						if (d.getChildAt(j).toString().startsWith(coll + "(")) {
							node = (DefaultMutableTreeNode) d.getChildAt(j);
						}
					}
				}
			}
			TreePath path = new TreePath(node.getPath());
			tool.dbTree.makeVisible(path);
			Rectangle r = tool.dbTree.getPathBounds(path);
			// A right-button press with popupTrigger true, two pixels inside the node, is handed
			// straight to each mouse listener rather than posted to the event queue.
			MouseEvent e = new MouseEvent(tool.dbTree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3);
			for (java.awt.event.MouseListener l : tool.dbTree.getMouseListeners()) {
				l.mousePressed(e);
			}
		});
		// Queued, not waited on, because a menu item may open a modal confirmation that
		// answerDialog then answers; the popup is hidden before the click.
		SwingUtilities.invokeLater(() -> {
			for (Component c : tool.popup.getComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) {
					tool.popup.setVisible(false);
					((JMenuItem) c).doClick();
				}
			}
		});
	}

	@Test
	void treeMenusGetDeleteAndDrop() throws Exception {
		dao.execute("save menu.a [{id:'1',v:1},{id:'2',v:1}];save menu.b {id:'1',v:1};save menu2.c {id:'1',v:1}");
		edt(() -> tool.actionPerformed(new java.awt.event.ActionEvent(this, 0, "refrush")));
		assertTrue(treeLabels().contains("menu/a(2)"), treeLabels().toString());

		popup("menu", "a", "获取数据");
		waitFor(() -> tool.outputTabbed.getSelectedComponent() instanceof SelectPanel
				&& ((SelectPanel) tool.outputTabbed.getSelectedComponent()).sql.equals("select * from menu.a"));
		assertEquals("2", ((SelectPanel) tool.outputTabbed.getSelectedComponent()).totalText.getText());

		// Deleting data empties the table but keeps it, so its label turns to a(0); dropping a
		// table or a database asks for confirmation first.
		popup("menu", "a", "删除数据");
		waitFor(() -> treeLabels().contains("menu/a(0)"));

		popup("menu", "b", "删除表");
		answerDialog(null);
		waitFor(() -> !treeLabels().contains("menu/b(1)"));

		popup("menu2", null, "删除");
		answerDialog(null);
		waitFor(() -> !treeLabels().contains("menu2"));
		assertTrue(tool.inputArea.getText().contains("drop database menu2 ;"), tool.inputArea.getText());
	}

	@Test
	void exportAndImportShowProgressLines(@TempDir Path dir) throws Exception {
		dao.execute("save exp.a [{id:'1',v:1},{id:'2',v:1}];save exp.b {id:'1',v:1}");
		runEditor("export to " + dir + " from exp.*;\nimport to exp2 from " + dir + File.separator + "exp;");
		String out = tool.outputArea.getText();
		// With two tables, export reports 050% after the first and 100% after the second, then a
		// summary line for exp.*.
		assertTrue(out.matches("(?s).*\\n050%:导出 exp\\.\\w：\\d条记录\\n100%:导出 exp\\.\\w：\\d条记录\\n100%:导出 exp\\.\\* 到 .*"), out);
		assertTrue(out.contains("100%:导入 exp2.b：1条记录"), out);
		assertTrue(treeLabels().contains("exp2/a(2)"), treeLabels().toString());
	}

	@Test
	void helpShowsSyntaxEachTime() throws Exception {
		// Pressed twice to check the syntax tab is shown again on a second F1, not only the first
		// time.
		for (int i = 0; i < 2; i++) {
			edt(() -> tool.keyReleased(new KeyEvent(tool.inputArea, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
			Component sel = tool.outputTabbed.getSelectedComponent();
			assertEquals("语法(F1)", tool.outputTabbed.getTitleAt(tool.outputTabbed.getSelectedIndex()));
			JTextArea help = (JTextArea) ((JScrollPane) sel).getViewport().getView();
			assertTrue(help.getText().contains("create index 索引名 on 库.表 (mainstruct.dcontent:fulltext)"));
		}
	}

	@Test
	void hostComboSwitchesHostsAndBack() throws Exception {
		MongoServer other = new MongoServer(new MemoryBackend());
		String otherHost = "127.0.0.1:" + other.bind().getPort();
		try {
			edt(() -> {
				// Typing a host into the combo editor and firing connect moves the shared DAO to
				// the second, empty server, so shop disappears; selecting the first host again
				// switches back.
				tool.connbox.getEditor().setItem(otherHost);
				tool.actionPerformed(new java.awt.event.ActionEvent(tool.connbox, 0, "connect"));
			});
			assertEquals(otherHost, dao.getHost());
			assertFalse(treeLabels().contains("shop"), treeLabels().toString());
			edt(() -> tool.connbox.setSelectedItem(host));
			assertEquals(host, dao.getHost());
			assertTrue(treeLabels().contains("shop"), treeLabels().toString());
		} finally {
			other.shutdown();
		}
	}
}
