/*
 * Editor whose value is an image file path, displayed in an ImagePane. setValue passes the path to
 * ImagePane, swaps it in for any waiting label and fires loadUnstruDataCompleted. getValue reports
 * the same path, its extension and its size, and writes nothing. Dirtiness combines the flag that
 * LoadFile sets with ImagePane's own flag.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 图片内容的编辑器：以ImagePane显示（缩放、旋转），值为图片文件路径
 */
public class ImageEditor extends EditorPane implements CommonEditor, IUnstruEditor {

	private static final long serialVersionUID = 1L;

	private ImagePane editor;
	private String filePath;
	private EditorState editorState;
	/**
	 * Set only by LoadFile; ImagePane tracks changes made inside it, and isDirty merges the two.
	 */
	private boolean dirty = false;
	private List<UnstruEditorListener> listeners = new ArrayList<UnstruEditorListener>();

	public ImageEditor(EditorState state) {
		editorState = state;
		editor = new ImagePane();
		// A null state throws NullPointerException; LOADING shows the waiting label first.
		if (state.equals(EditorState.LOADING)) {
			showWaitingPane();
		} else {
			addUnstrcEditor(editor);
		}
	}

	@Override
	public void setValue(Object data) {
		// Null or empty input is ignored, so the previous image and path stay.
		if (data == null || data.toString().isEmpty()) {
			return;
		}
		filePath = data.toString();
		editor.setImage(filePath);
		addUnstrcEditor(editor);
		fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
	}

	@Override
	public Object getValue() {
		UnstruData unstruData = new UnstruData();
		// Without a path, the returned UnstruData carries no format, path or size.
		if (filePath != null && !filePath.isEmpty()) {
			unstruData.setFormat(OFileTool.getExtensionName(filePath).toLowerCase());
			unstruData.setPath(filePath);
			unstruData.setSize(OFileTool.getFileSize(filePath));
		}
		return unstruData;
	}

	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return new FileNameExtensionFilter(adapter.getLocalString("ISEditor_ImageEditor_FileNameExtensionFilter_Desc"),
				"jpg", "jpeg", "png", "gif", "bmp");
	}

	@Override
	public void LoadFile(String path) {
		setValue(path);
		dirty = true;
	}

	@Override
	public boolean isDirty() {
		// True if a file was loaded through LoadFile or ImagePane reports a change.
		return dirty || editor.isDirty();
	}

	@Override
	public void clearDirty() {
		dirty = false;
		editor.clearDirty();
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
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
		// Replaces the view only while the waiting label is still shown, meaning setValue has not
		// run since showWaitingPane.
		if (loading) {
			addUnstrcEditor(editor);
		}
		editorState = EditorState.END;
	}

	@Override
	public void closeEditor() {
		// Unlike completeLoad, this leaves editorState unchanged.
		editor.closeImage();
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
		// Index loop over the live list, so listeners added during notification are called in the
		// same pass.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}
}
