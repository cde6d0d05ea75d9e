/*
 * Makes a text field that hands its caption, clear button, clear listeners and extra painting to
 * one InputClearSupport, created in the constructor and bound to this field. Caption changes
 * repaint at once, and clearInput clears the same way the clear button does.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;

import java.awt.Graphics;
import java.util.List;

import javax.swing.JTextField;

/**
 * 输入框：空白时显示提示文字，右侧的“×”清空输入
 */
public class OTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	private InputClearSupport support;

	public OTextField() {
		super();
		support = new InputClearSupport(this);
	}

	public OTextFieldModel getModel() {
		return support.getModel();
	}

	/**
	 * 空白时显示的提示文字
	 */
	public void setCaption(String caption) {
		support.getModel().setCaption(caption);
		repaint();
	}

	/**
	 * Read-only is just the inverse of the editable flag.
	 */
	public void setReadOnly(boolean readOnly) {
		setEditable(!readOnly);
	}

	public void addInputClearListener(InputClearListener l) {
		support.addInputClearListener(l);
	}

	public void removeInputClearListener(InputClearListener l) {
		support.removeInputClearListener(l);
	}

	public List<InputClearListener> getInputClearListenerList() {
		return support.getListeners();
	}

	/**
	 * 清空输入，如同点击“×”
	 */
	public void clearInput() {
		support.clear();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// support is null until the constructor body runs, so this check skips the extra painting
		// for any paint that happens before then.
		if (support != null) {
			support.paint(g);
		}
	}
}
