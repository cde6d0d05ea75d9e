/*
 * Read-only view of a loaded info. The Properties, Usage and Trace buttons go to
 * OISEditorReadOnlyController, and the constructor starts the model's file load unless setup
 * already failed. Load events are handled on the Swing event thread. On success the snippet is
 * shown as non-editable, with the controller registered for customStateChanged. On failure every
 * button is disabled and the error is shown. Closing removes the resolver's and the model's
 * temporary files before emitting event 3.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorReadOnlyController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * 只读视图：打开本地文件（信息包 .is）只看不改，可查看属性、使用、追溯；
 * 包内压缩文件的条目可再以只读方式打开
 */
public class OISEditorReadOnlyPanel extends OISEditorStepPanel {

	private static final long serialVersionUID = 1L;

	private OISEditorReadOnlyModel model;
	private OISEditorReadOnlyController controller;

	public OISEditorReadOnlyPanel(OISEditorPanelModel model) {
		super(model);
		this.model = (OISEditorReadOnlyModel) parentModel;
		this.model.addISEditorModelChangeListener(this);
		controller = new OISEditorReadOnlyController();
		controller.setModel(this.model);
		controller.setPage(this);
		addButton(adapter.getLocalString("Pips_Menu_Prop"), "PROP", controller);
		addButton(adapter.getLocalString("Pips_Menu_Usage"), "USAGE", controller);
		addButton(adapter.getLocalString("Pips_Menu_Trace"), "TRACE", controller);
		labelTitle.setText(this.model.getFrameTitle());
		if (this.model.getReturncode() != 1) {
			showErrorLabel(this.model.getReturnmsg());
		} else {
			this.model.startLoadFile();
		}
	}

	public OISEditorReadOnlyController getController() {
		return controller;
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
		final int type = e.getChangeType();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (type == -1) {
					showWaiting(model.getReturnmsg(), null, null);
				} else if (type == 1) {
					closeWaiting();
					// A finished load can still fail: a return code other than 1, or a missing
					// snippet, both count as errors.
					if (model.getReturncode() != 1 || model.getInfoSnippet() == null) {
						setButtonsEnabled(false);
						showErrorLabel(model.getReturnmsg());
						return;
					}
					// Each entry pairs an event type name with its listener, and showSnippet
					// receives the whole list.
					List<Map<String, Object>> listeners = new ArrayList<Map<String, Object>>();
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("eventType", "customStateChanged");
					item.put("listener", controller);
					listeners.add(item);
					showSnippet(model.getInfoSnippet(), false, OISEditorFactory.OISEditorType.READONLY.toString(), listeners);
					relayout();
				}
			}
		});
	}

	private void setButtonsEnabled(boolean enabled) {
		// Disables every button returned by getButtons, not only the three added in the
		// constructor.
		for (javax.swing.JButton btn : getButtons().values()) {
			btn.setEnabled(enabled);
		}
	}

	@Override
	public void doBeforeClosed() {
		closeContent();
		// With no resolver, only the model's own temporary file is removed.
		if (model.getFileResolver() != null) {
			model.getFileResolver().deleteTempFiles();
		}
		model.deleteTempFile();
		fireISEditorChanged(new ISEditorEvent(3, null));
	}
}
