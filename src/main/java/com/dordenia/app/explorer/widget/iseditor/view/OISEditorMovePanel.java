/*
 * Shows each info to be moved as an editable snippet with a position counter.
 * OISEditorMoveController handles the Move, Skip and Cancel-all buttons. Model events are handled
 * on the Swing event thread. They show or hide the waiting layer, redisplay the current item, or
 * end the view, either reporting the moved ids and then closing, or just closing.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorMoveController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorMoveModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * 移动视图：逐条显示移到新路径后的信息，可修改后“移动”、跳过、全部取消；最后一条确认后统一移动
 */
public class OISEditorMovePanel extends OISEditorStepPanel {

	private static final long serialVersionUID = 1L;

	private OISEditorMoveModel model;
	private OISEditorMoveController controller;

	public OISEditorMovePanel(OISEditorPanelModel model) {
		super(model);
		this.model = (OISEditorMoveModel) parentModel;
		this.model.addISEditorModelChangeListener(this);
		controller = new OISEditorMoveController();
		controller.setModel(this.model);
		controller.setPage(this);
		addButton(adapter.getLocalString("ISEditor_Button_Move"), "DO_MOVE", controller);
		addButton(adapter.getLocalString("ISEditor_Button_ImportSkip"), "CANCEL", controller);
		addButton(adapter.getLocalString("ISEditor_Button_ImportCancelAll"), "CANCEL_ALL", controller);
		if (this.model.getReturncode() != 1) {
			showErrorLabel(this.model.getReturnmsg());
			return;
		}
		showCurrent();
	}

	public OISEditorMoveController getController() {
		return controller;
	}

	private void showCurrent() {
		closeWaiting();
		// The counter is 1-based: index 0 of 4 items reads 1/4.
		labelTitle.setText(model.getFrameTitle() + "  " + (model.getIndexIsid() + 1) + "/" + model.getListIsid().size());
		showSnippet(model.getInfoSnippet(), true, OISEditorFactory.OISEditorType.MOVE.toString(), new ArrayList<java.util.Map<String, Object>>());
		relayout();
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
		final int type = e.getChangeType();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				// -1 and 0 both show the model's message without a cancel button.
				case -1:
					showWaiting(model.getReturnmsg(), null, null);
					break;
				case 0:
					showWaiting(model.getReturnmsg(), null, null);
					break;
				// 2 hides the waiting layer, and 5 shows the next item.
				case 2:
					closeWaiting();
					break;
				case 5:
					showCurrent();
					break;
				case 1:
					closeWaiting();
					closeContent();
					fireISEditorChanged(new ISEditorEvent(7, new ArrayList<String>(model.getListIsid())));
					fireISEditorChanged(new ISEditorEvent(3, null));
					break;
				// 3 closes the view without reporting any moved ids.
				case 3:
					closeContent();
					fireISEditorChanged(new ISEditorEvent(3, null));
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void doBeforeClosed() {
		// While a move is running, no close event is sent and temporary files are kept.
		if (model.isStart()) {
			return;
		}
		closeContent();
		model.deleteTempFile();
		fireISEditorChanged(new ISEditorEvent(3, null));
	}
}
