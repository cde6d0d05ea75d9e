/*
 * Hosts an embedded office control for Word files, taking a file path in and returning the saved
 * file as UnstruData, and forwards annotation requests to one ActionListener. The constructor
 * picks the first view from the EditorState. setValue loads on the Swing event thread, stores the
 * outcome code in loadResult, and shows the control, a continue prompt or an error pane while
 * notifying listeners. fireAddAnnoTag turns a "::"-separated string into an annotation event for
 * the stored ActionListener.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class OfficeWordEditor extends EditorPane implements CommonEditor,
		IUnstruEditor {

	private static Logger logger = Logger.getLogger(OfficeWordEditor.class);

	private OOfficeExplorer editor;
	private String filePath;

	private EditorState editorState;

	private int loadResult = 0;

	private List<UnstruEditorListener> listeners;

	/**
	 * The single receiver of annotation events from fireAddAnnoTag; a later registration replaces
	 * it.
	 */
	private ActionListener listener;

	public OfficeWordEditor(EditorState state) {
		editorState = state;
		editor = new OOfficeExplorer();

		// INIT shows the control and opens a new document, LOADING waits for a successful load
		// before showing it, and END shows it empty.
		if (state.equals(EditorState.INIT)) {
			this.addUnstrcEditor(editor);
			loadNewDocument();
		} else if (state.equals(EditorState.LOADING)) {
			showWaitingPane();
		} else if (state.equals(EditorState.END)) {
			this.addUnstrcEditor(editor);
		}

		// The list is built after the state branch, so nothing in that branch may fire events.
		listeners = new ArrayList<UnstruEditorListener>();
	}

	@Override
	public void setValue(Object data) {
		if (data != null && data.toString().length() != 0) {
			filePath = data.toString();
		} else {
			return;
		}

		// A dot is required after the first character: "a.docx" loads, while ".docx" or "memo" is
		// ignored without any event.
		if (filePath.indexOf(".") > 0) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					loadResult = editor.loadDocument(filePath);

					// Code 1 shows the control and fires event code 0. Code 6 shows the continue
					// prompt. Other codes log the helper's message, show it and fire event code 1.
					if (loadResult == 1) {
						addUnstrcEditor(editor);
						fireUnstruEditorStateChanged(new UnstruEditorEvent(
								OfficeWordEditor.this, 0));
					} else if (loadResult == 6) {
						showErrorMsgPane();// lets the user continue loading anyway
					} else {
						showErrorMsgPane(DsoDocObjHelper.getInstance()
								.getMessage(loadResult, "Word"));
						logger.error("OfficeWordEditor LoadUnstruData Failed:"
								+ DsoDocObjHelper.getInstance().getMessage(
										loadResult, "Word"));
						fireUnstruEditorStateChanged(new UnstruEditorEvent(
								OfficeWordEditor.this, 1));
					}
				}
			});
		}
	}

	/**
	 * Shows a warning built from the current loadResult. Its button reloads filePath with load,
	 * swaps the prompt for the control, fires event code 0 and clears the ToolManager Word flag.
	 */
	public void showErrorMsgPane() {
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"),
				adapter.getGlobalString("Init_Welcome_Button_Continue"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				editor.load(filePath);
				removeAll();
				addUnstrcEditor(editor);
				fireUnstruEditorStateChanged(new UnstruEditorEvent(OfficeWordEditor.this,
						0));
				if (ToolManager.getToolManager().isWordFlag()) {
					ToolManager.getToolManager().setWordFlag(false);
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
	 * The save runs before the file size is read, so the size reflects the saved file; "Memo.DOCX"
	 * gives format "docx".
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
	 * Copies config/office.docx to a timestamp-named file in tmpdata and loads that copy; if the
	 * copy fails, the error is only logged and the load is still attempted.
	 */
	private void loadNewDocument() {
		File folder = new File(System.getProperty("user.dir") + "/tmpdata/");
		if (!folder.exists()) {
			folder.mkdir();
		}

		String srcFile = System.getProperty("user.dir") + "/config/office.docx";
		filePath = System.getProperty("user.dir") + "/tmpdata/"
				+ String.valueOf(System.currentTimeMillis()) + ".docx";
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
				.getLocalString("ISEditor_WordEditor_FileNameExtensionFilter_Desc"),
				"doc", "docx");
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
	 * Nulls the control, so later isDirty or getValue calls need a new editor; refreshOffice
	 * guards against this.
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
		// A listener implementing both interfaces is registered both ways. The ActionListener
		// branch replaces the stored listener, while the UnstruEditorListener branch skips
		// listeners already in the list; both require ReflectUtil.containsMethod to accept
		// eventType.
		if (listener != null && listener instanceof ActionListener
				&& ReflectUtil.containsMethod(ActionListener.class, eventType)) {
			setActionListener((ActionListener) listener);
		}
		if (listener != null && listener instanceof UnstruEditorListener
				&& !listeners.contains((UnstruEditorListener) listener)
				&& ReflectUtil.containsMethod(UnstruEditorListener.class,
						eventType)) {
			addUnstruEditorListener((UnstruEditorListener) listener);
		}
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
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
		// Calls loadUnstruDataCompleted on each listener in the order they were added.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}

	/**
	 * Reads at least three "::"-separated parts and ignores the first: "x:: note ::2" maps the
	 * AnnotationType name for 2 to "note". The map is the ActionEvent source, with command
	 * ADD_ANNO_WITH_INPUT. Without an ActionListener nothing happens; fewer than three parts
	 * throws ArrayIndexOutOfBoundsException, and a non-numeric third part throws
	 * NumberFormatException.
	 */
	public void fireAddAnnoTag(String param) {
		if (listener == null) {
			return;
		}
		String[] params = param.split("::");
		Map<String, StringBuilder> annoMap = new HashMap<String, StringBuilder>();
		StringBuilder annoVal = new StringBuilder();
		annoVal.append(params[1].trim());
		annoMap.put(
				AnnotationType.getType(Integer.parseInt(params[2])).getName(),
				annoVal);
		ActionEvent ev = new ActionEvent(annoMap, 0,
				"ADD_ANNO_WITH_INPUT");
		listener.actionPerformed(ev);
	}
}
