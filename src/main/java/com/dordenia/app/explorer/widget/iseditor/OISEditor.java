/*
 * Internal frame that hosts one editor view and routes its close request through that view.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.internalframe.ONormalFrame;

/**
 * 信息编辑器窗口：承载某一模式的视图。点关闭时先交给视图处理（如提示保存），
 * 视图发出关闭事件后由工厂真正关闭窗口
 */
public class OISEditor extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	public static final String FRAME_CLASS = "OISEditor";

	private OISEditorPanel view;

	public OISEditor(String title, OISEditorPanel view) {
		super(title, FRAME_CLASS, false, null);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setView(view);
	}

	public OISEditorPanel getView() {
		return view;
	}

	/**
	 * 替换视图（模式切换时）
	 */
	public void setView(OISEditorPanel view) {
		this.view = view;
		if (view != null) {
			// A null view leaves the previous work pane shown.
			setWorkPane(view);
		}
	}

	@Override
	public void doDefaultCloseAction() {
		if (view != null) {
			// When a view is present, the frame stays open here; the view decides, and closeEditor
			// finishes the close.
			view.doBeforeClosed();
		} else {
			super.doDefaultCloseAction();
		}
	}

	/**
	 * 视图已处理完毕后关闭窗口
	 */
	public void closeEditor() {
		// Calls the inherited close directly, skipping the override, so the close does not loop
		// back into the view.
		super.doDefaultCloseAction();
	}
}
