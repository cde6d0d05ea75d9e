/*
 * Checks the unstructured-data editors. MainContentPanel.createUnstruEditor picks an editor class
 * by format, an htmlx body loads and keeps its format, and the compression editor lists and
 * extracts zip entries. Loads and extractions finish off the test thread, so the Both listener
 * pushes their events into blocking queues that the test polls with a timeout. The last test
 * drives ODecompressEditor on its own and checks that two entries with the same file name in
 * different folders come out as separate files.
 */
package com.dordenia.app.explorer.widget.mainstruct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane.EditorState;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MediaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.tool.html.util.HtmlFileUtils;
import com.dordenia.tool.zip.comp.ODecompressEditor;
import com.dordenia.tool.zip.event.ODeCompressListener;
import com.dordenia.tool.zip.event.ODecompressEvent;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * 工作7：非结构化字段按格式打开各自的编辑器；压缩文件列出条目，解出的文件交给监听者
 */
class UnstruEditorsTest {

	@Test
	void formatsOpenTheirEditors() {
		assertInstanceOf(OfficeWordEditor.class, MainContentPanel.createUnstruEditor("docx", EditorState.INIT));
		assertInstanceOf(OfficeExcelEditor.class, MainContentPanel.createUnstruEditor("xlsx", EditorState.INIT));
		assertInstanceOf(OfficePptEditor.class, MainContentPanel.createUnstruEditor("pptx", EditorState.INIT));
		assertInstanceOf(PdfEditor.class, MainContentPanel.createUnstruEditor("pdf", EditorState.INIT));
		assertInstanceOf(MediaEditor.class, MainContentPanel.createUnstruEditor("mp4", EditorState.INIT));
		assertInstanceOf(CompressionEditor.class, MainContentPanel.createUnstruEditor("zip", EditorState.INIT));
		assertInstanceOf(HtmlEditor.class, MainContentPanel.createUnstruEditor("html", EditorState.INIT));
	}

	@Test
	void htmlxBodyLoadsAndSavesAsHtmlx() {
		// createHtmlxFile returns the path of the written file, and that path is set as the
		// editor's value.
		String htmlx = new HtmlFileUtils(null).createHtmlxFile("本周工作内容：<br>下周工作计划：<br>");
		HtmlEditor editor = (HtmlEditor) MainContentPanel.createUnstruEditor("htmlx", EditorState.INIT);
		editor.setValue(htmlx);
		assertTrue(editor.getPlainText().contains("本周工作内容"));
		// The value read back is an UnstruData whose format stays htmlx.
		assertEquals("htmlx", ((UnstruData) editor.getValue()).getFormat());
	}

	@Test
	void compressedFileListsAndExtracts() throws Exception {
		File zip = File.createTempFile("editor", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("说明.txt"));
			out.write("压缩包里的文字".getBytes("UTF-8"));
			out.closeEntry();
		}
		// The editor is created in the LOADING state, and setValue below starts the load.
		CompressionEditor editor = new CompressionEditor(EditorState.LOADING);
		// Four slots per queue; ArrayBlockingQueue.add throws once a queue is full.
		BlockingQueue<Integer> loads = new ArrayBlockingQueue<Integer>(4);
		BlockingQueue<CustomChangeEvent> changes = new ArrayBlockingQueue<CustomChangeEvent>(4);
		// Two listeners share the same two queues, one registered under each event name.
		editor.addLayoutTplListener(new Both(loads, changes), "loadUnstruDataCompleted");
		editor.addLayoutTplListener(new Both(loads, changes), "customStateChanged");

		editor.setValue(zip.getPath());
		// Load state 0 is what the editor reports once the zip opened; the bad file below gets 1.
		assertEquals(0, loads.poll(10, TimeUnit.SECONDS), "zip 已打开");
		// The decompress viewer sits inside the editor's component tree, so it is found by a
		// recursive search.
		ODecompressEditor viewer = find(editor);
		assertEquals(1, viewer.getTable().getRowCount());
		List<String> entries = new ArrayList<String>();
		entries.add("说明.txt");
		// Extraction is started on the EDT. The extracted file reaches the test as a change event,
		// not as a return value.
		SwingUtilities.invokeAndWait(() -> viewer.extractFile(zip.getPath(), entries, null));
		CustomChangeEvent ev = changes.poll(5, TimeUnit.SECONDS);
		// The change type is "saveas", with the extracted file's path under "filepath".
		assertEquals("saveas", ev.getChangeType());
		File out = new File(ev.getData().get("filepath").toString());
		assertEquals("压缩包里的文字", new String(Files.readAllBytes(out.toPath()), "UTF-8"));

		File notZip = File.createTempFile("editor", ".zip");
		Files.write(notZip.toPath(), "不是压缩包".getBytes("UTF-8"));
		// Reuses the same editor and viewer. After the failed load, the viewer's entries must be
		// empty, not left over from the good zip.
		editor.setValue(notZip.getPath());
		assertEquals(1, loads.poll(10, TimeUnit.SECONDS), "坏文件报加载失败");
		assertTrue(viewer.getModel().getEntries().isEmpty());
	}

	@Test
	void entriesWithOneNameInTwoFoldersAreBothExtracted() throws Exception {
		File zip = File.createTempFile("editor", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String folder : new String[] { "甲", "乙" }) {
				out.putNextEntry(new ZipEntry(folder + "/说明.txt"));
				out.write(folder.getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		ODecompressEditor viewer = new ODecompressEditor();
		// One slot is enough, since a single decompressOver event is expected for the whole
		// extraction.
		BlockingQueue<List<File>> done = new ArrayBlockingQueue<List<File>>(1);
		viewer.addODeCompressListener(new ODeCompressListener() {
			public void decompressOver(ODecompressEvent ode) {
				done.add(ode.getLists());
			}

			public void updateState(ODecompressEvent ode) {
			}
		});
		List<String> entries = new ArrayList<String>();
		entries.add("甲/说明.txt");
		entries.add("乙/说明.txt");
		// Called straight from the test thread; the result still arrives through the listener.
		viewer.extractFile(zip.getPath(), entries, null);
		List<File> files = done.poll(5, TimeUnit.SECONDS);
		// The files are checked in the order the entries were given. Different contents under the
		// same name show that neither file overwrote the other.
		assertEquals("甲", new String(Files.readAllBytes(files.get(0).toPath()), "UTF-8"));
		assertEquals("乙", new String(Files.readAllBytes(files.get(1).toPath()), "UTF-8"));
	}

	/**
	 * Depth-first search that returns the first ODecompressEditor found, or null.
	 */
	private static ODecompressEditor find(Component c) {
		if (c instanceof ODecompressEditor) {
			return (ODecompressEditor) c;
		}
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				ODecompressEditor found = find(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Implements both listener interfaces, so one object can receive load events and change
	 * events. It only adds each event to its queue.
	 */
	static class Both implements UnstruEditorListener, CustomChangeListener {
		final BlockingQueue<Integer> loads;
		final BlockingQueue<CustomChangeEvent> changes;

		Both(BlockingQueue<Integer> loads, BlockingQueue<CustomChangeEvent> changes) {
			this.loads = loads;
			this.changes = changes;
		}

		public void loadUnstruDataCompleted(UnstruEditorEvent e) {
			loads.add(e.getLoadState());
		}

		public void customStateChanged(CustomChangeEvent e) {
			changes.add(e);
		}
	}
}
