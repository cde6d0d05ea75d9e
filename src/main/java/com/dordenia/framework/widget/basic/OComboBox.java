/*
 * Combo box that installs OComboBoxUI as its delegate, draws a one-pixel line border in the global
 * "SOFT_BLUE" colour (grey when missing) by default, and lazily creates an OComboBoxVizModel.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OComboBoxVizModel;
import com.dordenia.framework.widget.basic.plaf.OComboBoxUI;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

/**
 * 下拉框
 */
public class OComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	private OComboBoxVizModel vizModel;

	public OComboBox() {
		super();
		setHasBorder(true);
	}

	public OComboBox(Object[] items) {
		super(items);
		setHasBorder(true);
	}

	public OComboBoxVizModel getVizModel() {
		// Created on the first call and reused after, so every caller shares one instance.
		if (vizModel == null) {
			vizModel = new OComboBoxVizModel();
		}
		return vizModel;
	}

	@Override
	public void updateUI() {
		// Runs on every updateUI, so a look-and-feel switch still ends with OComboBoxUI installed.
		setUI((OComboBoxUI) OComboBoxUI.createUI(this));
	}

	/**
	 * 是否画边框
	 */
	public void setHasBorder(boolean hasBorder) {
		if (hasBorder) {
			Color c = UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE");
			setBorder(BorderFactory.createLineBorder(c == null ? Color.GRAY : c));
		} else {
			setBorder(BorderFactory.createEmptyBorder());
		}
	}
}
