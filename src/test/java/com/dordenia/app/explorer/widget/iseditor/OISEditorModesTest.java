/*
 * Tests the editor's read-only, import, export, move, copy and free modes, each opened through
 * OISEditorFactory on the shared ground from ISEditorTestBase. A test creates its snippets
 * directly, opens a mode with an initdata map, and waits with waitFor for work the editor finishes
 * on other threads. It clicks view buttons inside onEdt, then checks the stored result with find
 * or OISEditorProcessor. exportIs is the common first step for the read-only and import tests: it
 * produces a package file through the export mode. Every test uses its own title, so find counts
 * only that test's snippets whatever order the tests run in.
 */
package com.dordenia.app.explorer.widget.iseditor;

import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.PATH;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.ACCOUNT;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.ACCOUNT2;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.closed;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.find;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.newSnippet;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.onEdt;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.open;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.period;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel.MoreTabCode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorExportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorFreePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorMovePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.framework.internalframe.ONormalFrame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 编辑器的只读、导入、导出、移动、复制与自由模式，经 OISEditorFactory 打开，在内存数据库上
 */
class OISEditorModesTest {

	@BeforeAll
	static void start() throws Exception {
		// Idempotent, so the other editor test classes reuse the same database and window.
		ISEditorTestBase.start();
	}

	/**
	 * The mode decides the shape: export and move get the id in a one-element list, copy gets it
	 * as a plain string. tpid maps the id to the current period's id in either case.
	 */
	private static Map<String, Object> ids(String isid, boolean asList) {
		Map<String, Object> data = new HashMap<String, Object>();
		if (asList) {
			List<String> list = new ArrayList<String>();
			list.add(isid);
			data.put("isid", list);
		} else {
			data.put("isid", isid);
		}
		Map<String, String> tpid = new HashMap<String, String>();
		tpid.put(isid, period.getTpid());
		data.put("tpid", tpid);
		return data;
	}

	/** 导出为信息包，返回文件 */
	private static File exportIs(String isid, String person) throws Exception {
		// A fresh directory per export, so the single file found in it is this export's output.
		File dir = Files.createTempDirectory("iseditor-export").toFile();
		Map<String, Object> data = ids(isid, true);
		data.put("filepath", dir.getPath());
		data.put("personName", person);
		data.put("completeexport", true);
		OISEditorFactory f = open(OISEditorType.EXPORT, data);
		// Done when exactly one file is written and the CLOSE button shows, within 20 seconds.
		assertTrue(waitFor(() -> {
			File[] files = dir.listFiles();
			return files != null && files.length == 1 && ((OISEditorExportPanel) f.getOISEditorView()).getButton("CLOSE").isVisible();
		}, 20000), "导出文件已写出");
		File file = dir.listFiles()[0];
		// The package ends in ".is", matching the "is" file type the read-only test passes.
		assertTrue(file.getName().endsWith(".is"));
		// Closes the export editor before returning, so it does not stay open next to the next
		// mode.
		onEdt(() -> f.getOISEditor().closeEditor());
		return file;
	}

	// 工作3：只读视图打开信息包，可看属性、使用、追溯、版本
	@Test
	void readOnlyViewWithMorePanels() throws Exception {
		String isid = newSnippet(ACCOUNT, "只读的信息");
		File is = exportIs(isid, "张三");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("filepath", is.getPath());
		data.put("filetype", "is");
		data.put("containerTitle", is.getName() + " (只读)");
		OISEditorFactory f = open(OISEditorType.READONLY, data);
		OISEditorReadOnlyPanel view = (OISEditorReadOnlyPanel) f.getOISEditorView();
		// The view fills in after opening, so the test waits for the composite editor before
		// reading the topic.
		assertTrue(waitFor(() -> view.getCompositeEditor() != null, 20000), "信息已显示");
		onEdt(() -> assertEquals("只读的信息", view.getCurTopic()));

		onEdt(() -> view.getButton("PROP").doClick());
		// doClick runs synchronously on the event thread, so the properties window is already in
		// the cache under the id plus " more".
		ONormalFrame more = (ONormalFrame) OISEditorCache.getCompFromCache(isid + " more");
		assertNotNull(more, "属性窗口已打开");
		OISTabMorePanel tabs = (OISTabMorePanel) more.getWorkpane().getComponent(0);
		// TRACE switches the tab of the same properties window instead of opening a new one.
		onEdt(() -> view.getButton("TRACE").doClick());
		assertEquals(MoreTabCode.TRACE, tabs.getModel().getTabCode());
		assertTrue(more.getTitle().startsWith("只读的信息"));
		onEdt(() -> {
			// The properties window closes first, then the editor; the wait confirms the editor
			// has closed.
			more.doDefaultCloseAction();
			f.getOISEditor().doDefaultCloseAction();
		});
		assertTrue(waitFor(() -> closed(f), 5000));
	}

	// 工作3：追溯页每列的标题对着该列的值，新建记下的归档时间在“归档时间”列下
	@Test
	void traceColumnsMatchRecords() throws Exception {
		InfoSnippet is = OISEditorProcessor.getInfoSnippet(newSnippet(ACCOUNT, "追溯的信息"), "", false);
		onEdt(() -> {
			// Built on the event thread. The trace table has nine columns, and column 6 is the
			// archive time, which must already be set in row 0 for a new snippet.
			javax.swing.JTable table = new com.dordenia.app.explorer.widget.iseditor.view.comp.OTraceRecordPanel(is).getTable();
			assertEquals(9, table.getColumnCount());
			assertEquals("归档时间", table.getColumnName(6));
			assertNotNull(table.getValueAt(0, 6), "新建时记下归档时间");
		});
	}

	// 工作4：导出为信息包（记下导出人），再导入到另一路径
	@Test
	void exportThenImportPackage() throws Exception {
		String isid = newSnippet(ACCOUNT, "导出导入的信息");
		File is = exportIs(isid, "李四");
		// The package is read back without the editor to check that its travel records name the
		// exporter.
		InfoSnippet packed = new OIsFilePackageResolver().resolveToInfoSnippet(is.getPath());
		assertTrue(packed.getTravelrecords().stream().anyMatch(r -> "李四".equals(r.getPersonname())), "信息包记下导出人");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", ACCOUNT2);
		List<String> files = new ArrayList<String>();
		files.add(is.getPath());
		data.put("filepath", files);
		OISEditorFactory f = open(OISEditorType.IMPORT, data);
		OISEditorImportPanel view = (OISEditorImportPanel) f.getOISEditorView();
		assertTrue(waitFor(() -> view.getCompositeEditor() != null, 20000), "信息包已解析并显示");
		onEdt(() -> assertEquals("导出导入的信息", view.getCurTopic()));
		// With one file, this click saves and closes the editor, which the wait below confirms.
		// The original at ACCOUNT stays, so import only adds.
		onEdt(() -> view.getButton("NEXTORSAVE_IMPORT").doClick());
		assertTrue(waitFor(() -> closed(f), 20000), "保存后关闭");
		assertEquals(1, find(ACCOUNT2, "导出导入的信息").size());
		assertEquals(1, find(ACCOUNT, "导出导入的信息").size());
	}

	// 工作5：复制到另一路径，原信息仍在；移动后只在新路径
	@Test
	void copyAndMove() throws Exception {
		String copied = newSnippet(ACCOUNT, "复制的信息");
		Map<String, Object> data = ids(copied, false);
		data.put("percpath", ACCOUNT2);
		// Copy needs no click: the editor copies and closes by itself.
		OISEditorFactory copy = open(OISEditorType.COPY, data);
		assertTrue(waitFor(() -> closed(copy), 20000), "复制完毕后关闭");
		assertEquals(1, find(ACCOUNT2, "复制的信息").size());
		assertEquals(1, find(ACCOUNT, "复制的信息").size());

		// 移动的信息带着用户标注，移动后标注还在
		InfoSnippet is = OISEditorProcessor.initInfoSnippet(ACCOUNT);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "移动的信息");
		Annotation anno = new Annotation();
		anno.setName(AnnotationType.PERSON);
		anno.setType(AssignType.USER);
		anno.getValues().add("Bob");
		is.getAnnotations().add(anno);
		String moved = OISEditorProcessor.createInfoSnippet(is);
		data = ids(moved, true);
		data.put("percpath", ACCOUNT2);
		OISEditorFactory move = open(OISEditorType.MOVE, data);
		OISEditorMovePanel view = (OISEditorMovePanel) move.getOISEditorView();
		// DO_MOVE is clicked only after the snippet is shown in the view.
		assertTrue(waitFor(() -> view.getCompositeEditor() != null, 10000));
		onEdt(() -> view.getButton("DO_MOVE").doClick());
		assertTrue(waitFor(() -> closed(move), 20000), "移动完毕后关闭");
		assertEquals(1, find(ACCOUNT2, "移动的信息").size());
		// After the move the source path holds nothing under this title.
		assertTrue(find(ACCOUNT, "移动的信息").isEmpty());
		// Read back from storage so the annotation check sees what was saved, not the object in
		// memory.
		InfoSnippet after = OISEditorProcessor.getInfoSnippet(find(ACCOUNT2, "移动的信息").get(0).getId(), "", false);
		assertTrue(after.getAnnotations().stream().anyMatch(a -> a.getValues().contains("Bob")), "用户标注随信息移动");
	}

	// 工作4：没有可导入的文件时，导入视图显示提示
	@Test
	void importWithoutFilesShowsTip() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", ACCOUNT2);
		// No filepath entry is given, so the import view has no file to show.
		OISEditorFactory f = open(OISEditorType.IMPORT, data);
		onEdt(() -> {
			javax.swing.JLabel tip = label(f.getOISEditorView(), "没有要导入的文件");
			assertNotNull(tip, "有提示");
			// The size check shows the tip is laid out big enough to read; open has returned only
			// after the editor opened on the event thread.
			assertTrue(tip.getWidth() > 100 && tip.getHeight() > 20, "提示看得见");
			f.getOISEditor().closeEditor();
		});
	}

	/**
	 * Same depth-first search as ISEditorTestBase.button, matching label text instead of action
	 * command.
	 */
	private static javax.swing.JLabel label(java.awt.Component c, String text) {
		if (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText())) {
			return (javax.swing.JLabel) c;
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				javax.swing.JLabel found = label(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// 工作6：自由模式写内容、选路径，保存时转为该路径下的新建视图，内容带过去
	@Test
	void freeModeSwitchesToWholeCreate() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", PATH);
		data.put("filetype", "html");
		OISEditorFactory f = open(OISEditorType.FREE, data);
		OISEditorFreePanel view = (OISEditorFreePanel) f.getOISEditorView();
		onEdt(() -> {
			((HtmlEditor) view.getUnstruEditor()).setValue(writeHtml("自由写下的内容"));
			view.getButton("GLOBAL_SAVE").doClick();
		});
		assertTrue(waitFor(() -> f.getOISEditorView() instanceof OISEditorWholePanel, 10000), "已转为新建视图");
		onEdt(() -> f.getOISEditor().doDefaultCloseAction());
	}

	private static String writeHtml(String text) throws Exception {
		// Written as UTF-8 so the Chinese text reaches the editor intact; the path is returned,
		// not the content.
		File file = File.createTempFile("free", ".html");
		Files.write(file.toPath(), ("<html><body>" + text + "</body></html>").getBytes("UTF-8"));
		return file.getPath();
	}
}
