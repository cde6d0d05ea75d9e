/*
 * Tests the editing tool through its Swing windows. One test launches it through main and checks
 * that each of the nine tabs shows as many table rows as its seed XML files hold records. The
 * other confirms the modify dialog for every row of the format tab, saves each time, and then
 * compares each is_ file with the bytes SwingDriver kept. SwingDriver.setUp must run first,
 * because tearDown restores the files it kept.
 */
package com.dordenia.pips.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.pips.tool.gui.OriMgtPanel;

class PIPSToolTest {

	@BeforeAll
	static void setUp() throws Exception {
		SwingDriver.setUp();
	}

	@AfterAll
	static void tearDown() throws Exception {
		SwingDriver.tearDown();
	}

	/** The records of the XML files, in file order. */
	static int records(File... files) throws Exception {
		int n = 0;
		for (File f : files) {
			Element root = DocumentHelper.parseText(SwingDriver.read(f.getPath())).getRootElement();
			// Only direct children of each root count, so two files whose roots hold 3 and 4
			// elements give 7.
			n += root.elements().size();
		}
		return n;
	}

	static File[] files(String dir, String prefix) {
		File[] fs = new File(dir).listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".xml"));
		// listFiles returns null for a missing directory, and the empty array then gives zero
		// records, which fails the seed-record check.
		return fs == null ? new File[0] : fs;
	}

	@Test
	void startsWithNineTabsEachLoadedFromItsFile() throws Exception {
		PIPSTool.main(new String[0]);
		// main returns no reference, so the showing PIPSTool frame is looked up on the event
		// thread.
		JFrame frame = SwingDriver.edt(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof PIPSTool && f.isShowing())
					return (JFrame) f;
			return null;
		});
		assertEquals("信息库数据编辑工具", frame.getTitle());
		JTabbedPane tabs = (JTabbedPane) frame.getContentPane();
		String[] titles = {"信息库核心字段", "信息片段微观结构", "信息片段格式", "信息库模板", "数据字典", "系统运行参数", "系统权限", "系统角色", "信息库使能规则"};
		Object[][] sources = {
			{new File("config/pips/pipsfield.xml")},
			{new File("config/pips/istemplatebase.xml")},
			files("config/istemplate", "is_"),
			files("config/pips", "pipstemplate_"),
			{new File("config/pips/datadict.xml")},
			{new File("config/pips/config.xml")},
			{new File("config/pips/authority.xml")},
			{new File("config/pips/role.xml")},
			{new File("config/pips/abilityrule.xml")}};
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], tabs.getTitleAt(i));
			OriMgtPanel pnl = (OriMgtPanel) tabs.getComponentAt(i);
			// copyOf turns each Object[] row into the File[] that records takes.
			File[] fs = java.util.Arrays.copyOf(sources[i], sources[i].length, File[].class);
			assertTrue(records(fs) > 0, titles[i] + " has no seed records");
			// The row count must equal the records summed over all of the tab's files.
			assertEquals(records(fs), pnl.getMgtTable().getRowCount(), titles[i]);
		}
	}

	/** Each shipped format, confirmed unchanged in its 修改 dialog and saved, is written back as it was. */
	@Test
	void shippedFormatsAreSavedUnchangedAfterModify() throws Exception {
		PIPSTool tool = SwingDriver.edt(() -> {
			PIPSTool t = new PIPSTool();
			t.pack();
			t.setVisible(true);
			return t;
		});
		ISTemplateCustomPanel p = tool.iscustom_panel;
		// n is read once, so the loop assumes that confirming and saving add no rows.
		int n = SwingDriver.edt(() -> p.getMgtTable().getRowCount());
		for (int i = 0; i < n; i++) {
			final int row = i;
			SwingDriver.edt(() -> p.setSelectedRow(row));
			SwingDriver.press(p, "修改(M)");
			JDialog d = SwingDriver.dialog("修改-信息片段格式");
			SwingDriver.ok(SwingDriver.conf("修改-信息片段格式"));
			SwingDriver.waitClosed(d);
			SwingDriver.press(p, "保存(S)");
			// The message box is closed here so the next row's 修改 press is not blocked by it.
			SwingDriver.message("提示");
		}
		// The text after saving, decoded as UTF-8, must match the text of the copy kept before the
		// tests.
		for (File f : files("config/istemplate", "is_"))
			assertEquals(new String(SwingDriver.saved.get(f.toPath()), "UTF-8"), SwingDriver.read(f.getPath()), f.getName());
		SwingDriver.edt(tool::dispose);
	}
}
