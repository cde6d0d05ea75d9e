/*
 * Builds the free-edit view: a path selector with a Save button on top and, below it, an editor
 * chosen by the model's file type. OISEditorFreeController handles save, path selection and the
 * editor's loadUnstruDataCompleted callback. The panel keeps the last selected path, which starts
 * as the model's path joined to its label with a dash. getValue_2 copies the editor's dirty flag
 * and content into the model. Closing posts an editor close to the event thread and emits event 3.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorFreeController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 自由编辑视图：上方路径选择器与“保存”，下方为按文件类型的编辑器；
 * 保存时由控制器转为所选路径下的新建视图
 */
public class OISEditorFreePanel extends OISEditorStepPanel implements OPathSelectorListener {

	private static final long serialVersionUID = 1L;

	private OISEditorFreeModel model;
	private OISEditorFreeController controller;
	private OPathSelector pathSelector;
	private JComponent unstruEditor;
	private String selectedPath;

	public OISEditorFreePanel(OISEditorPanelModel model) {
		super(model);
		this.model = (OISEditorFreeModel) parentModel;
		controller = new OISEditorFreeController();
		controller.setModel(this.model);
		controller.setPage(this);
		labelTitle.setText(adapter.getLocalString("ISEditor_FreePanel_ChoosePath"));
		addButton(adapter.getGlobalString("Global_Button_Save"), "GLOBAL_SAVE", controller);

		// Example: path A-B with label L gives A-B-L. A null path with label L gives -L.
		String path = this.model.getPath() == null ? "" : this.model.getPath();
		if (this.model.getLabel() != null && !this.model.getLabel().isEmpty()) {
			path = path + "-" + this.model.getLabel();
		}
		selectedPath = path;
		pathSelector = new OPathSelector(path, 1, true);
		// 先记下所选路径，再交给控制器
		pathSelector.addListeners(this);
		pathSelector.addListeners(controller);
		center.add(pathSelector, BorderLayout.NORTH);

		// Editors that are not a CommonEditor get no load listener and no initial value, and
		// getValue_2 never reads them.
		unstruEditor = MainContentPanel.createUnstruEditor(this.model.getFileType(), EditorPane.EditorState.INIT);
		if (unstruEditor instanceof CommonEditor) {
			((CommonEditor) unstruEditor).addLayoutTplListener(controller, "loadUnstruDataCompleted");
		}
		center.add(unstruEditor, BorderLayout.CENTER);
		Object data = this.model.getUnstructData();
		// The editor is preloaded only when the model's data is an UnstruData that has a path.
		if (data instanceof UnstruData && ((UnstruData) data).getPath() != null && unstruEditor instanceof CommonEditor) {
			((CommonEditor) unstruEditor).setValue(((UnstruData) data).getPath());
		}
		// 没有选定路径时不能保存
		getButton("GLOBAL_SAVE").setEnabled(this.model.getPath() != null && !this.model.getPath().isEmpty());
	}

	@Override
	public void pathSelected(OPathSelectorEvent e) {
		// A null path from the selector keeps the previous selection and Save state. A non-null
		// path enables Save, even if it is empty.
		if (e.getPath() != null) {
			selectedPath = e.getPath();
			getButton("GLOBAL_SAVE").setEnabled(true);
		}
	}

	/**
	 * 选定的路径（含标签，如 生活内容-备忘杂记-标签）
	 */
	public String getSelectedPath() {
		return selectedPath;
	}

	public OPathSelector getPathSelector() {
		return pathSelector;
	}

	public OISEditorFreeController getController() {
		return controller;
	}

	public JComponent getUnstruEditor() {
		return unstruEditor;
	}

	/**
	 * The message is read from the model at the moment of the call.
	 */
	public void showWaitingPane() {
		showWaiting(model.getReturnmsg(), null, null);
	}

	public void closeWaitingPane() {
		closeWaiting();
	}

	/**
	 * 在事件线程中关闭编辑器
	 */
	public void closeEditorInEDT() {
		// The close is posted instead of run directly, so callers off the event thread can use
		// this method. The editor actually closes some time after this method returns.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (unstruEditor instanceof IUnstruEditor) {
					((IUnstruEditor) unstruEditor).closeEditor();
				}
			}
		});
	}

	/**
	 * 把编辑的内容（写成文件）记入模型
	 */
	@Override
	public InfoSnippet getValue_2() {
		// Always returns null, because the result travels through the model instead. The dirty
		// flag is only ever raised here, never cleared, and values that are not UnstruData are not
		// stored.
		if (unstruEditor instanceof CommonEditor) {
			CommonEditor editor = (CommonEditor) unstruEditor;
			if (editor.isDirty()) {
				model.setDirty(true);
			}
			Object value = editor.getValue();
			if (value instanceof UnstruData) {
				model.setUnstructData(value);
			}
		}
		return null;
	}

	public void setViewEditable(boolean editable) {
		// Enabling turns Save on whether or not a path has been selected.
		getButton("GLOBAL_SAVE").setEnabled(editable);
		unstruEditor.setEnabled(editable);
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
	}

	@Override
	public void doBeforeClosed() {
		// The close event is sent right away, before the posted editor close has run.
		closeEditorInEDT();
		fireISEditorChanged(new ISEditorEvent(3, null));
	}
}
