/*
 * Opens files through ToolManager and reads what the resulting pane shows. Before all tests an
 * in-memory MongoDB server starts, the SQL service is pointed at it, all bus services load and a
 * fresh temp folder is made; after all tests the folder's files, the folder and the server go
 * away.
 */
package com.dordenia.tool.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Office files opened through the tools the registry lists, on the office stand-in of a machine
 * without Office.
 */
class OfficeToolPaneTest {

	static MongoServer server;
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		server = new MongoServer(new MemoryBackend());
		// bind() listens on a free port, which the set host command passes on to the data layer.
		SQLService.getDao().execute("set host = 127.0.0.1:" + server.bind().getPort());
		ServiceBus.loadAllService();
		// nanoTime in the name keeps each run's folder apart.
		dir = new File(System.getProperty("java.io.tmpdir"), "officetooltest" + System.nanoTime());
		dir.mkdirs();
	}

	@AfterAll
	static void stop() {
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		server.shutdownNow();
	}

	/**
	 * Opens the file on the event thread, then queues an empty task so that anything posted while
	 * opening has run before the pane is read; returns the tip text, a label's text or the shown
	 * component's class name.
	 */
	static String shown(String name, boolean create) throws Exception {
		File file = new File(dir, name);
		if (create) {
			Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		}
		final OBaseToolPane[] pane = new OBaseToolPane[1];
		SwingUtilities.invokeAndWait(() -> pane[0] = ToolManager.getToolManager().openTool(file.getPath()));
		SwingUtilities.invokeAndWait(() -> {
		});
		Component shown = pane[0].getComponent(0);
		// The pane reports the path in lower case.
		assertEquals(file.getPath().toLowerCase(), pane[0].getFilePath());
		if (shown instanceof OfficeTipPane) {
			return ((OfficeTipPane) shown).getArea().getText();
		}
		return shown instanceof JLabel ? ((JLabel) shown).getText() : shown.getClass().getSimpleName();
	}

	@Test
	void eachOfficeTypeOpensInItsPaneWhichTellsOfficeIsMissing() throws Exception {
		assertTrue(ToolManager.getToolManager().getSupportTypes().contains("DOC"));
		assertEquals("<html>本机没有安装Word，无法打开该文档。</html>", shown("a.doc", true));
		assertEquals("<html>本机没有安装Excel，无法打开该文档。</html>", shown("b.xlsx", true));
		assertEquals("<html>本机没有安装PowerPoint，无法打开该文档。</html>", shown("c.ppt", true));
	}

	@Test
	void aWordDocumentOpenInARunningOfficeShowsTheConflictPane() throws Exception {
		// The property lists documents open elsewhere, and it is cleared in finally so later tests
		// see no conflict.
		System.setProperty("orisystem.runningDocs", "d:\\docs\\other.doc");
		try {
			assertEquals("该类文档正在另一个Word中编辑，在此打开可能与那里的编辑冲突。点击“继续”仍在此打开。", shown("d.doc", true));
		} finally {
			System.clearProperty("orisystem.runningDocs");
		}
	}

	@Test
	void aMissingFileIsReportedAndAnUnknownTypeOpensNothing() throws Exception {
		assertEquals("<html>文件路径无效或文件不存在。</html>", shown("gone.doc", false));
		// The text file is never created, and openTool gives null for that path.
		assertNull(ToolManager.getToolManager().openTool(new File(dir, "a.txt").getPath()));
	}
}
