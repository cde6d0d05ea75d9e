package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;

import java.awt.Graphics;

import javax.swing.JPasswordField;

/**
 * 口令输入框：与OTextField相同的提示文字与清除按钮
 */
public class OPasswordField extends JPasswordField {

	private static final long serialVersionUID = 1L;

	private InputClearSupport support;

	public OPasswordField() {
		super();
		support = new InputClearSupport(this);
	}

	public OTextFieldModel getModel() {
		return support.getModel();
	}

	public void setCaption(String caption) {
		support.getModel().setCaption(caption);
		repaint();
	}

	public void addInputClearListener(InputClearListener l) {
		support.addInputClearListener(l);
	}

	public void removeInputClearListener(InputClearListener l) {
		support.removeInputClearListener(l);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (support != null) {
			support.paint(g);
		}
	}
}
