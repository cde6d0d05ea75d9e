/*
 * Steps through the items to import one at a time, each shown as an editable snippet.
 * OISEditorImportController handles the Next/Save, Skip, optional Continue and Cancel-all buttons.
 * If the model has no snippet yet, the constructor calls doNextOrSave and waits for events. Model
 * events are handled on the Swing event thread. They redisplay the current item, show resolve or
 * save progress with a cancel command, or open the conflict dialog through the controller. On
 * completion they emit the imported ids and close the view.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorImportController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * 导入视图：逐个显示要导入的信息（本地文件或传入的信息片），可修改后“下一步/保存”、跳过、全部取消；
 * 解析信息包和保存时显示等待层与“取消”；保存中出现冲突时弹出冲突解决窗口
 */
public class OISEditorImportPanel extends OISEditorStepPanel {

	private static final long serialVersionUID = 1L;

	private OISEditorImportModel model;
	private OISEditorImportController controller;

	public OISEditorImportPanel(OISEditorPanelModel model) {
		super(model);
		this.model = (OISEditorImportModel) parentModel;
		// 模型的线程在自己的监听者表上发事件，控制器在基类的表上发事件，两个表都要登记
		this.model.addIsEditorChangeListener(this);
		this.model.addISEditorModelChangeListener(this);
		controller = new OISEditorImportController();
		controller.setModel(this.model);
		controller.setPage(this);
		addButton(adapter.getLocalString("ISEditor_Button_ImportNext"), "NEXTORSAVE_IMPORT", controller);
		addButton(adapter.getLocalString("ISEditor_Button_ImportSkip"), "CANCEL_IMPORT", controller);
		if (this.model.isShowContinueButton()) {
			addButton(adapter.getLocalString("ISEditor_Button_ImportContinue"), "CONTINUE", controller);
		}
		addButton(adapter.getLocalString("ISEditor_Button_ImportCancelAll"), "CANCEL_ALL_IMPORT", controller);
		if (this.model.getReturncode() != 1) {
			showErrorLabel(this.model.getReturnmsg());
			return;
		}
		if (this.model.getInfoSnippet() == null) {
			// 第一个文件是信息包：先解析
			this.model.doNextOrSave();
		} else {
			showCurrent();
		}
	}

	public OISEditorImportController getController() {
		return controller;
	}

	/**
	 * 显示当前要导入的信息
	 */
	private void showCurrent() {
		// Removes any waiting layer left from resolving or saving before the item is drawn. A null
		// snippet shows an error instead.
		closeWaiting();
		if (model.getInfoSnippet() == null) {
			showErrorLabel(adapter.getLocalString("ISEditor_Tip_OpenISError"));
			return;
		}
		// The model's template is synced to the snippet's template before the snippet is
		// displayed.
		model.setIsTempLate(model.getInfoSnippet().getIstemplate());
		labelTitle.setText(OISEditorTool.getNodeNameByPath(model.getPercpath()) + "  " + progressText());
		boolean last = isLast();
		// The main button reads Save on the last item and Next on any earlier one.
		getButton("NEXTORSAVE_IMPORT").setText(adapter.getLocalString(last ? "ISEditor_Button_ImportSave" : "ISEditor_Button_ImportNext"));
		showSnippet(model.getInfoSnippet(), true, OISEditorFactory.OISEditorType.IMPORT.toString(), new ArrayList<java.util.Map<String, Object>>());
		relayout();
	}

	private boolean isLast() {
		if (model.isInfoImport()) {
			// For passed-in snippets, the last item is at index size-1. With 3 snippets, index 2
			// is last and the progress text reads 3/3.
			return model.getInfoIndex() >= model.getIsListParam().size() - 1;
		}
		// For file imports, the item is last when saving in sequence or when no paths remain.
		return model.isSequence() || model.getPathlist().isEmpty();
	}

	private String progressText() {
		if (model.isInfoImport()) {
			return (model.getInfoIndex() + 1) + "/" + model.getIsListParam().size();
		}
		// File imports show how many paths remain instead of a position.
		return String.format(adapter.getLocalString("ISEditor_ImportPanel_Remain"), model.getPathlist().size());
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
		final int type = e.getChangeType();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				// -5 shows the current item, and 7 shows a cancellable wait while a package is
				// being resolved.
				case -5:
					showCurrent();
					break;
				case 7:
					showWaiting(adapter.getLocalString("ISEditor_ImportPanel_Tip_Resolving"), "CANCEL_RESOLVE", controller);
					break;
				// -1 and 6 both mean saving. The cancel command depends on whether saves run in
				// sequence.
				case -1:
				case 6:
					showWaiting(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), topicOf()),
							model.isSequence() ? "CANCEL_SEQUENCESAVE" : "CANCEL_SAVE", controller);
					break;
				case 0:
					controller.showISConflictFrame4ContinueSave(model.getConflict());
					break;
				case 10:
					showWaiting(model.getReturnmsg(), null, null);
					break;
				case 1:
					closeWaiting();
					closeContent();
					// The id list is copied into a new list before it is sent to listeners.
					fireISEditorChanged(new ISEditorEvent(7, new ArrayList<String>(model.getListIsid())));
					fireISEditorChanged(new ISEditorEvent(3, null));
					break;
				default:
					break;
				}
			}
		});
	}

	private String topicOf() {
		if (model.getInfoSnippet() == null) {
			return "";
		}
		// A null title becomes an empty string, so the saving message never prints null.
		String title = com.dordenia.app.explorer.data.helper.InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet());
		return title == null ? "" : title;
	}

	@Override
	public void doBeforeClosed() {
		if (model.isStart()) {
			// 保存中不关闭，先取消
			return;
		}
		// Content is closed and temporary files are removed before the close event is sent.
		closeContent();
		model.deleteTempFile();
		fireISEditorChanged(new ISEditorEvent(3, null));
	}
}
