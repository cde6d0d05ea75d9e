/*
 * Hosts an embedded office control for PowerPoint files, taking a file path in and returning the
 * saved file as UnstruData. The constructor picks the first view from the EditorState. setValue
 * loads on the Swing event thread, keeps the numeric outcome in loadResult, and then shows the
 * control, a continue prompt or an error pane while notifying registered listeners. closeEditor
 * releases the control.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.office.OOfficeExplorer;
import com.dordenia.tool.office.OfficeTipPane;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class OfficePptEditor extends EditorPane implements CommonEditor,
		IUnstruEditor {

	private static Logger logger = Logger.getLogger(OfficePptEditor.class);

	private OOfficeExplorer editor;
	private String filePath;

	private EditorState editorState;

	private int loadResult = 0;

	private List<UnstruEditorListener> listeners;

	public OfficePptEditor(EditorState state) {
		editorState = state;
		editor = new OOfficeExplorer();

		// INIT shows the control and opens a new deck, LOADING shows only the waiting pane until a
		// load succeeds, and END shows the control with nothing loaded.
		if (state.equals(EditorState.INIT)) {
			this.addUnstrcEditor(editor);
			loadNewDocument();
		} else if (state.equals(EditorState.LOADING)) {
			showWaitingPane();
		} else if (state.equals(EditorState.END)) {
			this.addUnstrcEditor(editor);
		}

		// The list is created after the branch above, so nothing called there may fire events.
		listeners = new ArrayList<UnstruEditorListener>();
	}

	@Override
	public void setValue(Object data) {
		if (data != null && data.toString().length() != 0) {
			filePath = data.toString();
		} else {
			return;
		}

		// Only a path with a dot after its first character is loaded: "a.pptx" gives index 1 and
		// loads, while ".pptx" (0) or "deck" (-1) returns silently.
		if (filePath.indexOf(".") > 0) {
			// Loading is deferred to the Swing event thread, so setValue returns before the
			// outcome is known and callers learn it only through the fired event.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					loadResult = editor.loadDocument(filePath);

					// Code 1 shows the control and fires event code 0. Code 6 offers the continue
					// prompt. Any other code shows and logs the helper's message and fires event
					// code 1.
					if (loadResult == 1) {
						addUnstrcEditor(editor);
						fireUnstruEditorStateChanged(new UnstruEditorEvent(
								OfficePptEditor.this, 0));
					} else if (loadResult == 6) {
						showErrorMsgPane();// lets the user continue loading anyway
					} else {
						showErrorMsgPane(DsoDocObjHelper.getInstance()
								.getMessage(loadResult, "PowerPoint"));
						logger.error("OfficePptEditor LoadUnstruData Failed:"
								+ DsoDocObjHelper.getInstance().getMessage(
										loadResult, "PowerPoint"));
						fireUnstruEditorStateChanged(new UnstruEditorEvent(
								OfficePptEditor.this, 1));
					}
				}
			});
		}
	}

	/**
	 * Replaces the pane's content with a warning whose text comes from the current loadResult.
	 * Clicking its button reopens the same file with load rather than loadDocument, shows the
	 * control, fires event code 0 and clears the ToolManager PowerPoint flag if it is set.
	 */
	public void showErrorMsgPane() {
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult,
						"PowerPoint"), adapter
						.getGlobalString("Init_Welcome_Button_Continue"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				editor.load(filePath);
				removeAll();
				addUnstrcEditor(editor);
				fireUnstruEditorStateChanged(new UnstruEditorEvent(
						OfficePptEditor.this, 0));
				if (ToolManager.getToolManager().isPptFlag()) {
					ToolManager.getToolManager().setPptFlag(false);
				}
			}
		});
		loading = false;
		removeAll();
		add(pane, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Saves first so the recorded size matches the file on disk; the format is the lowercased
	 * extension, so "Deck.PPTX" gives "pptx".
	 */
	public Object getValue() {
		editor.save();
		UnstruData unstruData = new UnstruData();

		unstruData.setFormat(OFileTool.getExtensionName(filePath).toLowerCase());
		unstruData.setPath(filePath);
		unstruData.setSize(OFileTool.getFileSize(filePath));
		return unstruData;
	}

	/**
	 * Copies config/office.pptx into tmpdata under the working directory, naming the copy with a
	 * millisecond timestamp, and then loads that copy. A failed copy is only logged, and load
	 * still runs on the new path.
	 */
	private void loadNewDocument() {
		File folder = new File(System.getProperty("user.dir") + "/tmpdata/");
		if (!folder.exists()) {
			folder.mkdir();
		}

		String srcFile = System.getProperty("user.dir") + "/config/office.pptx";
		filePath = System.getProperty("user.dir") + "/tmpdata/"
				+ String.valueOf(System.currentTimeMillis()) + ".pptx";
		try {
			OFileTool.copyFile(new File(srcFile), new File(filePath));
		} catch (IOException ex) {
			logger.error(ex.getMessage());
		}
		editor.load(filePath);
	}

	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return new FileNameExtensionFilter(UIAdapterUtil.getInstance()
				.getLocalString("ISEditor_PptEditor_FileNameExtensionFilter_Desc"),
				"ppt", "pptx");
	}

	@Override
	public void LoadFile(String path) {
		if (FileValidator.isValidateMsOffice(path)) {
			setValue(path);
		} else {
			FileValidator.showErrorDialog(this);
		}
	}

	/**
	 * After this the control is null, so isDirty and getValue must not be called again.
	 */
	@Override
	public void closeEditor() {
		editor.close();
		editor = null;
	}

	@Override
	public void completeLoad() {
		editorState = EditorState.END;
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
	public void reLayout() {
	}

	@Override
	public void refreshOffice() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Checked because this queued task may run after closeEditor has cleared the
				// control.
				if (editor != null)
					editor.refresh();
			}
		});
	}

	@Override
	public boolean isDirty() {
		return editor.isDirty();
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// A listener is added only if it is an UnstruEditorListener that is not already present
		// and ReflectUtil.containsMethod accepts eventType; addUnstruEditorListener itself does
		// not check for duplicates.
		if (listener != null && listener instanceof UnstruEditorListener) {
			if (!listeners.contains((UnstruEditorListener) listener)
					&& ReflectUtil.containsMethod(UnstruEditorListener.class,
							eventType)) {
				addUnstruEditorListener((UnstruEditorListener) listener);
			}
		}
	}

	@Override
	public void clearDirty() {
	}

	@Override
	public int getDelayTime() {
		return 1500;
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
		// Notifies listeners in registration order through loadUnstruDataCompleted.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}

}
