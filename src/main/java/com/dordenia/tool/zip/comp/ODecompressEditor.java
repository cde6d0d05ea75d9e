/*
 * A Swing panel that lists a zip file's entries in a read-only three-column table and extracts
 * chosen entries with java.util.zip. openFile fills both the ODecompressModel and the table model.
 * Each finished row selection copies entry names into the model and then sends listeners an
 * updateState event. A double click (temp folder, openfile) or extractFile (given folder, saveas)
 * copies file entries out and reports the written files through decompressOver.
 */
package com.dordenia.tool.zip.comp;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.zip.event.ODeCompressListener;
import com.dordenia.tool.zip.event.ODecompressEvent;
import com.dordenia.tool.zip.model.ODecompressModel;
import com.dordenia.tool.zip.util.ZipHelper;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * 压缩文件查看器（zip）：列出条目，双击条目解压到临时目录并以 openfile 通知，
 * extractFile 解压选中条目并以 saveas 通知
 */
public class ODecompressEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private static Logger log = OriLog.getLogger(ODecompressEditor.class);

	public static final String CMD_OPENFILE = "openfile";
	public static final String CMD_SAVEAS = "saveas";

	/**
	 * Kept in step with tableModel by openFile, closeFile and the selection listener. Row i of the
	 * table and entries.get(i) hold the same entry name.
	 */
	private ODecompressModel model = new ODecompressModel();
	/**
	 * Listeners are called in the order they were added.
	 */
	private List<ODeCompressListener> listeners = new ArrayList<ODeCompressListener>();
	private JToolBar toolBar;
	private JTable table;
	private DefaultTableModel tableModel;

	public ODecompressEditor() {
		super(new BorderLayout());
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// Column 0 holds the entry name, which the selection and double-click handlers read back.
		// Making cells non-editable keeps those names unchanged.
		tableModel = new DefaultTableModel(new Object[] { "名称", "大小", "压缩后" }, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> {
			// Events fired while the selection is still being dragged are skipped, so a drag
			// selection updates the model and listeners once, when it ends.
			if (!e.getValueIsAdjusting()) {
				List<String> sel = new ArrayList<String>();
				for (int row : table.getSelectedRows()) {
					sel.add(tableModel.getValueAt(row, 0).toString());
				}
				// A new list is set on every change, so a list taken earlier with getSelectpath
				// does not change afterwards.
				model.setSelectpath(sel);
				fireUpdateState();
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// getSelectedRow gives the lowest selected row, so with several rows selected only
				// that one is extracted. A folder row gives an openfile event with an empty file
				// list, because extract skips folders.
				if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {
					List<String> one = new ArrayList<String>();
					one.add(tableModel.getValueAt(table.getSelectedRow(), 0).toString());
					extract(model.getFilePath(), one, null, CMD_OPENFILE);
				}
			}
		});
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public ODecompressModel getModel() {
		return model;
	}

	public JTable getTable() {
		return table;
	}

	public void addToolItem(JComponent item) {
		toolBar.add(item);
	}

	public void addODeCompressListener(ODeCompressListener listener) {
		// Null and already-added listeners are ignored, so each listener gets one call per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeODeCompressListener(ODeCompressListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 打开压缩文件，返回 ZipHelper 的结果码（1 成功）
	 */
	public int openFile(String path) {
		// Clearing first means a failed open leaves the file path null and the selection empty.
		closeFile();
		// A missing path or a directory gives FILE_NOT_FOUND (-1) before ZipFile is tried.
		if (path == null || !new File(path).isFile()) {
			return ZipHelper.FILE_NOT_FOUND;
		}
		try (ZipFile zip = new ZipFile(path)) {
			Enumeration<? extends ZipEntry> en = zip.entries();
			while (en.hasMoreElements()) {
				ZipEntry entry = en.nextElement();
				model.getEntries().add(entry.getName());
				// Folder rows show blank sizes; file rows show the uncompressed and the compressed
				// byte counts.
				tableModel.addRow(new Object[] { entry.getName(), entry.isDirectory() ? "" : entry.getSize(),
						entry.isDirectory() ? "" : entry.getCompressedSize() });
			}
		} catch (java.util.zip.ZipException ex) {
			log.error("not a zip file: " + path);
			return ZipHelper.UNSUPPORTED;
		} catch (IOException ex) {
			log.error(OriLog.logStack(ex));
			return ZipHelper.READ_ERROR;
		}
		// The path is stored only after every entry has been read, so getFilePath is non-null only
		// after a successful open.
		model.setFilePath(path);
		return ZipHelper.OK;
	}

	public void closeFile() {
		model.setFilePath(null);
		model.getEntries().clear();
		model.setSelectpath(null);
		tableModel.setRowCount(0);
	}

	/**
	 * 可否另存：只选中了一个文件条目
	 */
	public boolean isSaveAs() {
		List<String> sel = model.getSelectpath();
		// Zip folder names end with "/", so a single selected folder gives false. An empty
		// selection also gives false, since the model always returns a list.
		return sel.size() == 1 && !sel.get(0).endsWith("/");
	}

	/**
	 * 解压指定条目到目录（为null时解到临时目录），完成后以 saveas 通知
	 */
	public void extractFile(String zipPath, List<String> entries, String destDir) {
		extract(zipPath, entries, destDir, CMD_SAVEAS);
	}

	private void extract(String zipPath, List<String> entries, String destDir, String command) {
		List<File> files = new ArrayList<File>();
		// With no target folder, each call gets its own folder named by the time in milliseconds,
		// e.g. TEMP_DIR/unzip/123.
		File dir = new File(destDir == null ? Utils.TEMP_DIR + "unzip" + File.separator + System.currentTimeMillis() : destDir);
		try (ZipFile zip = new ZipFile(zipPath)) {
			for (String name : entries) {
				ZipEntry entry = zip.getEntry(name);
				// Names missing from the zip and folder entries are skipped; folders are created
				// on demand from file paths below.
				if (entry == null || entry.isDirectory()) {
					continue;
				}
				// Entries keep their folders inside dir, so two with one file name both stay.
				File out = new File(dir, name);
				// The canonical path must lie under dir plus a separator. docs/a.txt passes, while
				// ../a.txt resolves beside dir and is skipped.
				if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry)) {
					// A file already at that path is overwritten.
					Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				files.add(out);
			}
		} catch (IOException ex) {
			log.error(OriLog.logStack(ex));
		}
		ODecompressEvent ode = new ODecompressEvent(this, command, files);
		// The loop runs over a copy, so a listener may add or remove listeners during its callback
		// without a ConcurrentModificationException.
		for (ODeCompressListener listener : new ArrayList<ODeCompressListener>(listeners)) {
			listener.decompressOver(ode);
		}
	}

	private void fireUpdateState() {
		// State events carry neither a command nor files; listeners re-read the selection from the
		// editor's model.
		ODecompressEvent ode = new ODecompressEvent(this, null, null);
		for (ODeCompressListener listener : new ArrayList<ODeCompressListener>(listeners)) {
			listener.updateState(ode);
		}
	}
}
