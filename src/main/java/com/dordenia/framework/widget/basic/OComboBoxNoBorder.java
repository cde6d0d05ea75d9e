/*
 * Borderless OComboBox that registers itself as its own item listener and repaints on each
 * selection change.
 */
package com.dordenia.framework.widget.basic;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 不画边框的下拉框（setHasBorder(true)时再加上边框）；选中项改变时重画自身，子类可在itemStateChanged中接着处理
 */
public class OComboBoxNoBorder extends OComboBox implements ItemListener {

	private static final long serialVersionUID = 1L;

	public OComboBoxNoBorder() {
		super();
		setHasBorder(false);
		addItemListener(this);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Called for both the deselect and the select event, so one change repaints twice.
		repaint();
	}
}
