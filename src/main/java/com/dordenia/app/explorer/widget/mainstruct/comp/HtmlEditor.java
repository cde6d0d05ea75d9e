/*
 * Editor for HTML, htmlx and plain-text content whose value is a file path. setValue reads the
 * file, unzipping the first .html entry of a non-empty htmlx, then loads it into a JEditorPane,
 * shows the editor and fires loadUnstruDataCompleted. getValue writes the text back and returns an
 * UnstruData with format, path and size. It hands htmlx to HtmlFileUtils, and creates a
 * timestamped temp file when no path is set. User edits and LoadFile set the dirty flag, while the
 * setting flag masks the edits that setValue makes.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

/**
 * 网页（html/htmlx）与纯文本（txt）内容的编辑器；值为文件路径，取值时把内容写回该文件
 */
public class HtmlEditor extends EditorPane implements CommonEditor, IUnstruEditor, DocumentListener {

	private static final long serialVersionUID = 1L;

	private static Logger log = OriLog.getLogger(HtmlEditor.class);

	private JEditorPane editor;
	private JScrollPane scrollPane;
	private String filePath;
	private EditorState editorState;
	/**
	 * Set by document edits made outside setValue and by LoadFile; only clearDirty resets it.
	 */
	private boolean dirty = false;
	/**
	 * True during setValue's setText, so the load itself does not mark the editor dirty.
	 */
	private boolean setting = false;
	/**
	 * Notified by fireUnstruEditorStateChanged after each setValue with a non-empty value.
	 */
	private List<UnstruEditorListener> listeners = new ArrayList<UnstruEditorListener>();

	public HtmlEditor(EditorState state) {
		this(state, "html");
	}

	public HtmlEditor(EditorState state, String format) {
		editorState = state;
		editor = new JEditorPane();
		// Only the format "txt", in any case, selects plain text; null or any other format gives
		// text/html.
		editor.setContentType(isPlain(format) ? "text/plain" : "text/html");
		editor.getDocument().addDocumentListener(this);
		scrollPane = new JScrollPane(editor);
		scrollPane.setBorder(null);
		// A null state throws NullPointerException here. LOADING shows the waiting label until
		// completeLoad or setValue swaps in the editor; any other state shows the editor at once.
		if (state.equals(EditorState.LOADING)) {
			showWaitingPane();
		} else {
			addUnstrcEditor(scrollPane);
		}
	}

	private static boolean isPlain(String format) {
		return format != null && format.toLowerCase().equals("txt");
	}

	@Override
	public void setValue(Object data) {
		// Null or empty input leaves the path, the content and the listeners untouched.
		if (data == null || data.toString().isEmpty()) {
			return;
		}
		filePath = data.toString();
		// ext decides both how the file is read and which content type is used; "TXT" becomes
		// "txt".
		String ext = OFileTool.getExtensionName(filePath).toLowerCase();
		String content = "";
		try {
			File file = new File(filePath);
			// 空的htmlx（如按模板新建、尚无正文的信息）是空白页，不当压缩包读
			if (file.isFile() && file.length() > 0 && "htmlx".equals(ext)) {
				content = readHtmlx(file);
			} else if (file.isFile()) {
				content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
		} catch (IOException ex) {
			// The error is only logged, so the editor still opens with empty content and listeners
			// still receive load state 0.
			log.error("read " + filePath + " failed", ex);
		}
		setting = true;
		// setContentType can install a new document when the type changes, which is why the
		// property and listener below go to getDocument() after this call.
		editor.setContentType(isPlain(ext) ? "text/plain" : "text/html");
		// 页面里的charset声明不重新解码：内容已按UTF-8读出，否则setText会丢掉整页
		editor.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		editor.getDocument().addDocumentListener(this);
		editor.setText(content);
		// Moves the caret to the start so the view opens at the top of the text.
		editor.setCaretPosition(0);
		setting = false;
		// Also clears loading, so a later completeLoad does not swap the editor in again.
		addUnstrcEditor(scrollPane);
		fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
	}

	/**
	 * 把当前内容写入文件（没有文件时在临时目录新建一个）并返回其非结构化数据描述；写不成时抛出IllegalStateException
	 */
	@Override
	public Object getValue() {
		UnstruData unstruData = new UnstruData();
		try {
			// With no path, a file named after the current millisecond is created under TEMP_DIR +
			// "tmpdata", such as <millis>.txt for plain text. Its extension is txt or html, so it
			// never takes the htmlx branch.
			if (filePath == null || filePath.isEmpty()) {
				File dir = new File(Utils.TEMP_DIR + "tmpdata");
				dir.mkdirs();
				String ext = "text/plain".equals(editor.getContentType()) ? "txt" : "html";
				filePath = new File(dir, System.currentTimeMillis() + "." + ext).getAbsolutePath();
			}
			if ("htmlx".equals(OFileTool.getExtensionName(filePath).toLowerCase())) {
				// htmlx是装着一个html的压缩包，按原格式重新打包
				String htmlx = new HtmlFileUtils(this).createHtmlxFile(editor.getText());
				if (htmlx == null) {
					throw new IOException("htmlx not created");
				}
				// filePath becomes whatever path HtmlFileUtils returns, so the UnstruData below
				// describes that archive.
				filePath = htmlx;
			} else {
				Files.write(new File(filePath).toPath(), editor.getText().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException ex) {
			log.error("write " + filePath + " failed", ex);
			// Rethrown unchecked because getValue declares no checked exception; filePath keeps
			// any temp path chosen above.
			throw new IllegalStateException("write " + filePath + " failed", ex);
		}
		// The format comes from the final path's extension, for example "html" for a new temp
		// file.
		unstruData.setFormat(OFileTool.getExtensionName(filePath).toLowerCase());
		unstruData.setPath(filePath);
		unstruData.setSize(OFileTool.getFileSize(filePath));
		return unstruData;
	}

	/**
	 * 读出htmlx压缩包里的第一个html文件
	 */
	private static String readHtmlx(File file) throws IOException {
		// try-with-resources closes the archive even when the first match returns early.
		try (ZipFile zip = new ZipFile(file)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entries are checked in the archive's own order, and only names ending in .html,
				// in any case, count; an archive without one yields "".
				if (entry.getName().toLowerCase().endsWith(".html")) {
					return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	/**
	 * 去掉标记后的正文，供标注扫描使用
	 */
	public String getPlainText() {
		Document doc = editor.getDocument();
		try {
			// Reading from 0 to getLength() covers the whole document; for HTML content this is
			// the rendered text, without tags.
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException ex) {
			return "";
		}
	}

	public void setEditable(boolean editable) {
		editor.setEditable(editable);
	}

	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return new FileNameExtensionFilter(adapter.getLocalString("ISEditor_HtmlEditor_FileNameExtensionFilter_Desc"),
				"html", "htm", "htmlx", "txt");
	}

	@Override
	public void LoadFile(String path) {
		setValue(path);
		// Set after setValue, since setValue masks its own load; a file picked by the user counts
		// as an unsaved change.
		dirty = true;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void clearDirty() {
		dirty = false;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// Only an UnstruEditorListener with the event name "loadUnstruDataCompleted" is
		// registered, and only once; every other combination is ignored.
		if (listener instanceof UnstruEditorListener && "loadUnstruDataCompleted".equals(eventType)
				&& !listeners.contains(listener)) {
			addUnstruEditorListener((UnstruEditorListener) listener);
		}
	}

	@Override
	public EditorState getEditorState() {
		return editorState;
	}

	@Override
	public void setEditorState(EditorState editorState) {
		this.editorState = editorState;
	}

	@Override
	public void completeLoad() {
		// Replaces the view only while the waiting label is up; either way the state becomes END.
		if (loading) {
			addUnstrcEditor(scrollPane);
		}
		editorState = EditorState.END;
	}

	@Override
	public void closeEditor() {
		// Only the state changes; the view and the file stay as they are.
		editorState = EditorState.END;
	}

	@Override
	public int getDelayTime() {
		return 0;
	}

	@Override
	public void reLayout() {
		revalidate();
	}

	@Override
	public void addUnstruEditorListener(UnstruEditorListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeUnstruEditorListener(UnstruEditorListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
		// Index loop over the live list that re-reads size on each pass, so a listener added
		// during notification is also called.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}

	private void changed() {
		// The single sink for all three DocumentListener callbacks.
		if (!setting) {
			dirty = true;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		changed();
	}
}
