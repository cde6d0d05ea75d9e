/*
 * Shows the export step as a read-only, two-column table of info ids and their states, and starts
 * the model's export thread. Each model event is handled on the Swing event thread, and the rows
 * are refreshed first. Type -1 then shows progress text. Type 0 opens the conflict dialog, and the
 * user's answer goes to the model's resolveConflict. Type 1 shows the final message and swaps
 * Cancel for Close. The Close button, and closing the view while no export runs, emit event 3.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * 导出视图：列出要导出的信息及其状态，启动导出；同名文件冲突时弹出冲突解决窗口。
 * 导出中可“取消”，结束后“关闭”
 */
public class OISEditorExportPanel extends OISEditorStepPanel implements ActionListener, ConflictResolvedListener {

	private static final long serialVersionUID = 1L;

	private OISEditorExportModel model;
	private DefaultTableModel tableModel;
	private JLabel labelState;

	public OISEditorExportPanel(OISEditorPanelModel model) {
		super(model);
		this.model = (OISEditorExportModel) parentModel;
		this.model.addISEditorModelChangeListener(this);
		labelTitle.setText(String.format(adapter.getLocalString("ISEditor_ExportPanel_Title"), this.model.getDirpath()));
		addButton(adapter.getGlobalString("Global_Button_Cancel"), "CANCEL_EXPORT", this);
		// Close is created hidden and shown only when the export finishes. getButton can still
		// find both commands later.
		addButton(adapter.getGlobalString("Global_Button_Close"), "CLOSE", this).setVisible(false);
		// Both buttons are added before the return-code check, so they exist even when only the
		// error is shown.
		if (this.model.getReturncode() != 1) {
			showErrorLabel(this.model.getReturnmsg());
			return;
		}
		// Rows follow the model's id order, and updateRows relies on row i matching
		// getListIsid().get(i).
		tableModel = new DefaultTableModel(new Object[] { adapter.getLocalString("ISEditor_ExportPanel_Col_Info"),
				adapter.getLocalString("ISEditor_ExportPanel_Col_State") }, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (String id : this.model.getListIsid()) {
			tableModel.addRow(new Object[] { id, adapter.getLocalString("ISEditor_ExportModel_State_Waiting") });
		}
		// A single space keeps the label's height before any message arrives.
		labelState = new JLabel(" ");
		center.add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
		center.add(labelState, BorderLayout.SOUTH);
		// The thread starts only after the table exists, because every event it sends refreshes
		// the rows.
		this.model.startExportThread();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("CANCEL_EXPORT".equals(e.getActionCommand())) {
			model.stopExport();
		} else if ("CLOSE".equals(e.getActionCommand())) {
			fireISEditorChanged(new ISEditorEvent(3, null));
		}
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
		final int type = e.getChangeType();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Rows are refreshed for every event type, including types with no other handling.
				updateRows();
				if (type == -1) {
					labelState.setText(model.getReturnmsg());
				} else if (type == 0) {
					showConflictFrame(model.getConflict());
				} else if (type == 1) {
					labelState.setText(model.getReturnmsg());
					getButton("CANCEL_EXPORT").setVisible(false);
					getButton("CLOSE").setVisible(true);
				}
			}
		});
	}

	private void updateRows() {
		// Loops over the table's row count, so the model's id list must be at least as long as the
		// table.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			String id = model.getListIsid().get(i);
			String state = model.getItemStates().get(id);
			// Ids with no recorded state keep their current text, which starts as Waiting.
			if (state != null) {
				tableModel.setValueAt(state, i, 1);
			}
			// The row being exported shows its file name in place of its id once the model has
			// both a snippet and a current file name.
			if (id.equals(model.getIsid()) && model.getInfoSnippet() != null && model.getCurFileName() != null) {
				tableModel.setValueAt(model.getCurFileName(), i, 0);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void showConflictFrame(ConflictResolutionEx conflict) {
		PipsConflictResolveModel resolveModel = new PipsConflictResolveModel(conflict.getMapResolutionType(),
				conflict.getMapResolutionData());
		OConflictResolvePanel panel = new OConflictResolvePanel(resolveModel);
		panel.addConflictResolvedListener(this);
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		OBaseFrame parent = OISEditorTool.getParentFrame(this);
		if (parent != null) {
			frame.setFrameClass(parent.getFrameClass());
			frame.setFrameIcon(parent.getFrameIcon());
		}
		frame.open();
		if (parent != null) {
			frame.lockFrame(parent);
		}
	}

	@Override
	public void conflictResolved(ConflictResolvedEvent event) {
		// Unlike the copy step, the user's choice is passed straight to the model with no change
		// to the snippet here.
		model.resolveConflict(event.getResolutionType(), event.getValue());
	}

	@Override
	public void doBeforeClosed() {
		// Closing during an export stops the export instead, and no close event is sent on this
		// call.
		if (model.isStart()) {
			model.stopExport();
			return;
		}
		fireISEditorChanged(new ISEditorEvent(3, null));
	}
}
