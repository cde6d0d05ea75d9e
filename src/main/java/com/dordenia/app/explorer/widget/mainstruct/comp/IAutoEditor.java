/*
 * Declares the members of an editor whose rows can be added or removed: row buttons, a label, an
 * add or remove at an index, and a relayout.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * 行数可增减的编辑器
 */
public interface IAutoEditor {

	public JButton createCtrlButton(boolean isAdd, int index, Object clazz);

	public JLabel createLabel();

	public void dynamicOper(boolean isAdd, int index, Object entity);

	public void reLayout();
}
