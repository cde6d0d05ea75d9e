/*
 * Contract used by HtmlEditor and ImageEditor for load state and load-completion listeners.
 * setValue fires loadUnstruDataCompleted, and completeLoad moves the state to END.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane.EditorState;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;

/**
 * 非结构化数据（文档、图片、音视频、压缩包等）编辑器
 */
public interface IUnstruEditor {

	public EditorState getEditorState();

	public void setEditorState(EditorState editorState);

	/**
	 * 数据加载完毕后调用
	 */
	public void completeLoad();

	public void closeEditor();

	/**
	 * 加载前等待的毫秒数
	 */
	public int getDelayTime();

	public void reLayout();

	public void addUnstruEditorListener(UnstruEditorListener listener);

	public void removeUnstruEditorListener(UnstruEditorListener listener);

	/**
	 * Both shown editors loop over their listeners and call loadUnstruDataCompleted with the given
	 * event.
	 */
	public void fireUnstruEditorStateChanged(UnstruEditorEvent e);
}
