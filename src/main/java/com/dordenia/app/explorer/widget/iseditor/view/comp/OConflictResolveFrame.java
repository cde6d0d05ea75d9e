/*
 * Wraps a conflict-resolve panel in a frame and forwards the frame's Yes and No clicks to it as
 * the commands "yes" and "no", with this frame as the event source.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.internalframe.ONormalFrame;

import java.awt.event.ActionEvent;

/**
 * 冲突处理对话框：确定、取消按钮交给冲突处理面板
 */
public class OConflictResolveFrame extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	public OConflictResolveFrame(final OConflictResolvePanel panel) {
		super("", "OConflictResolveFrame", true, new boolean[] { true, true, false });
		setWorkPane(panel);
		panel.setFrame(this);
		getBtnYes().addActionListener(e -> panel.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "yes")));
		getBtnNo().addActionListener(e -> panel.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "no")));
	}
}
