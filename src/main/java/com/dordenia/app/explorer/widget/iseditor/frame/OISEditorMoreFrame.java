/*
 * Sets up the frame that shows an information item's extra tabs, sized at one and a half times the
 * medium dialog. It wraps any work pane in a transparent BorderLayout holder before handing it to
 * the parent frame.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 信息的“属性、使用、追溯、版本”窗口，工作区为 OISTabMorePanel
 */
public class OISEditorMoreFrame extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	public OISEditorMoreFrame() {
		super("", "OISEditor", false, null);
		setIconifiable(false);
		setMaximizable(false);
		setResizable(true);
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// Each size is multiplied by 3 before the division by 2, so a width of 401 gives 601
		// rather than 600.
		setSize(adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH") * 3 / 2, adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT") * 3 / 2);
	}

	/**
	 * 页签面板放在工作区之中（调用方在工作区的子组件里找 OISTabMorePanel）
	 */
	@Override
	public void setWorkPane(JComponent pane) {
		// The given pane fills the holder's center, so callers must look for it among the holder's
		// children, not as the work pane itself.
		JPanel holder = new JPanel(new BorderLayout());
		holder.setOpaque(false);
		holder.add(pane, BorderLayout.CENTER);
		super.setWorkPane(holder);
	}
}
