/*
 * Drives the copy step. The constructor starts the model's copy thread unless the model already
 * reports a failure code. Model change events are then handled on the Swing event thread. Their
 * type selects a cancellable wait message, a plain wait message, the conflict dialog, or
 * completion. Completion closes the wait layer, emits the copied ids and then the close event.
 * When the user settles a conflict, conflictResolved edits the model's current snippet or marks it
 * ignored, then clears the model's block flag so the copy thread can go on.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorCopyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * 复制视图：启动复制线程，显示进度与“取消”；某条与目标路径中的信息冲突时弹出冲突解决窗口，
 * 按选择改标题、序号、版本或覆盖后继续，忽略则跳过该条
 */
public class OISEditorCopyPanel extends OISEditorStepPanel implements ActionListener, ConflictResolvedListener {

	private static final long serialVersionUID = 1L;

	private OISEditorCopyModel model;

	public OISEditorCopyPanel(OISEditorPanelModel model) {
		super(model);
		this.model = (OISEditorCopyModel) parentModel;
		this.model.addISEditorModelChangeListener(this);
		labelTitle.setText(OISEditorTool.getNodeNameByPath(this.model.getPath()));
		// Any return code other than 1 means setup failed. The error label replaces the view and
		// no copy thread is started.
		if (this.model.getReturncode() != 1) {
			showErrorLabel(this.model.getReturnmsg());
			return;
		}
		this.model.startCopyInfoThread();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The command string must match the one passed to showWaiting for change type -1.
		if ("CANCEL_COPY".equals(e.getActionCommand())) {
			model.stopCopyThread();
		}
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
		final int type = e.getChangeType();
		// Events arrive from the copy thread, so all UI work is posted to the event thread. The
		// type is first copied into a final local for the runnable.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				// -1 means copying is in progress; the wait layer gets a Cancel button wired back
				// to this panel.
				case -1:
					showWaiting(model.getReturnmsg(), "CANCEL_COPY", OISEditorCopyPanel.this);
					break;
				// -2 shows the wait message without any cancel button.
				case -2:
					showWaiting(model.getReturnmsg(), null, null);
					break;
				// 0 means the current item conflicts with an info at the target path.
				case 0:
					showConflictFrame(model.getConflict());
					break;
				// 1 means finished. Event 7 carries the copied ids first, then event 3 closes the
				// view.
				case 1:
					closeWaiting();
					fireISEditorChanged(new ISEditorEvent(7, model.getListIsid()));
					fireISEditorChanged(new ISEditorEvent(3, null));
					break;
				default:
					break;
				}
			}
		});
	}

	@SuppressWarnings("rawtypes")
	private void showConflictFrame(ConflictResolutionEx conflict) {
		// The dialog is built from the resolution types the conflict offers and their data, and
		// this panel listens for the user's choice.
		PipsConflictResolveModel resolveModel = new PipsConflictResolveModel(conflict.getMapResolutionType(),
				conflict.getMapResolutionData());
		OConflictResolvePanel panel = new OConflictResolvePanel(resolveModel);
		panel.addConflictResolvedListener(this);
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		OBaseFrame parent = OISEditorTool.getParentFrame(this);
		// Without an enclosing frame the dialog still opens, just without the parent's frame
		// class, icon or lock.
		if (parent != null) {
			frame.setFrameClass(parent.getFrameClass());
			frame.setFrameIcon(parent.getFrameIcon());
		}
		frame.open();
		if (parent != null) {
			frame.lockFrame(parent);
		}
	}

	/**
	 * 按冲突解决的选择修改当前复制出的信息，然后让复制线程继续
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void conflictResolved(ConflictResolvedEvent event) {
		ResolutionType type = event.getResolutionType();
		// A missing type, an explicit ignore, or a value that is not a map all skip the item. In
		// every path the block flag is cleared last, so the thread resumes only after the ignore
		// flag is set.
		if (type == null || type == ResolutionType.IGNORE || !(event.getValue() instanceof Map)) {
			model.setIgnore(true);
			model.setBlock(false);
			return;
		}
		Map<String, Object> data = (Map<String, Object>) event.getValue();
		InfoSnippet info = model.getCurInfoSnippet();
		MainStruct struct = info.getMainstruct();
		// Rename and copy take the new local title. Each also resets serialno to 0 and version to
		// an empty string, but only when the template enables that field and the struct already
		// has the key.
		if (type == ResolutionType.RENAME || type == ResolutionType.COPY) {
			OISEditorTool.setTopicValue(info, data.get("localtitle"));
			if (InfoSnippetHelper.isEnableSerialno(info.getIstemplate()) && struct.containsKey("serialno")) {
				struct.put("serialno", 0);
			}
			if (InfoSnippetHelper.isEnableVersion(info.getIstemplate()) && struct.containsKey("version")) {
				struct.put("version", "");
			}
		} else if (type == ResolutionType.COVER) {
			OISEditorProcessor.deleteInfoSnippet((String) data.get("coverid"), true);
		} else if (type == ResolutionType.MERGE2GROUP) {
			struct.put("serialno", data.get("serialno"));
			if (InfoSnippetHelper.isEnableVersion(info.getIstemplate()) && struct.containsKey("version")) {
				struct.put("version", "");
			}
		} else if (type == ResolutionType.VERSION) {
			struct.put("version", data.get("version"));
			if (InfoSnippetHelper.isEnableSerialno(info.getIstemplate()) && struct.containsKey("serialno")) {
				struct.put("serialno", 0);
			}
		}
		// Any other resolution type leaves the snippet unchanged but still continues with it
		// instead of skipping it.
		model.setIgnore(false);
		model.setBlock(false);
	}

	@Override
	public void doBeforeClosed() {
		// While copying is running, no close event is sent from here.
		if (model.isStart()) {
			return;
		}
		fireISEditorChanged(new ISEditorEvent(3, null));
	}
}
