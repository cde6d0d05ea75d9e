package com.dordenia.framework.widget.basic;

/**
 * 不画边框的下拉框（setHasBorder(true)时再加上边框）
 */
public class OComboBoxNoBorder extends OComboBox {

	private static final long serialVersionUID = 1L;

	public OComboBoxNoBorder() {
		super();
		setHasBorder(false);
	}
}
