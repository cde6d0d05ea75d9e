/*
 * Holds three combo box colors with defaults of a white button, a black arrow and black text.
 * These are plain mutable settings, and nothing is notified when they change.
 */
package com.dordenia.framework.widget.basic.model;

import java.awt.Color;

/**
 * 下拉框的显示颜色：按钮、箭头与文字
 */
public class OComboBoxVizModel {

	private Color btnColor = Color.WHITE;

	private Color arrowColor = Color.BLACK;

	private Color txtColor = Color.BLACK;

	public Color getBtnColor() {
		return btnColor;
	}

	public void setBtnColor(Color btnColor) {
		this.btnColor = btnColor;
	}

	public Color getArrowColor() {
		return arrowColor;
	}

	public void setArrowColor(Color arrowColor) {
		this.arrowColor = arrowColor;
	}

	public Color getTxtColor() {
		return txtColor;
	}

	public void setTxtColor(Color txtColor) {
		this.txtColor = txtColor;
	}
}
